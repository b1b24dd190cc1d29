/*
 * Supplies a new Compose nullable string state that starts as null on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ServiceProductsInlineEditorPendingState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
