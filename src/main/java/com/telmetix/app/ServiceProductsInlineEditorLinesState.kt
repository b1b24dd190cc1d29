/*
 * Supplies a new Compose state whose list holds one default-built DocumentLineState, so the
 * starting list has one line rather than zero.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Tek boş satırla başlar. */
internal object ServiceProductsInlineEditorLinesState : () -> MutableState<List<DocumentLineState>> {
    override fun invoke(): MutableState<List<DocumentLineState>> {
        return mutableStateOf(listOf(DocumentLineState()))
    }
}
