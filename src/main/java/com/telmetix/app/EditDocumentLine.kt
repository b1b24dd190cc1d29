/*
 * Callback that opens a line for editing by storing it as the shared edited-line state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class EditDocumentLine(
    private val editingProductLine: MutableState<DocumentLineState?>,
) : Function1<DocumentLineState, Unit> {
    override fun invoke(line: DocumentLineState) {
        editingProductLine.value = line
    }
}
