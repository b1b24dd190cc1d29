/*
 * Callback that saves a draft line into the shared list, then clears the edited line so the editor
 * closes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CommitDocumentLine(
    private val draft: DocumentLineState,
    private val addingProductLine: MutableState<Boolean>,
    private val lines: MutableState<List<DocumentLineState>>,
    private val editingProductLine: MutableState<DocumentLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        // In add mode the draft is appended; otherwise it replaces the line with the same key, and
        // an unmatched key leaves the list unchanged.
        lines.value =
            if (addingProductLine.value) lines.value + draft else lines.value.map { if (it.key == draft.key) draft else it }
        editingProductLine.value = null
    }
}
