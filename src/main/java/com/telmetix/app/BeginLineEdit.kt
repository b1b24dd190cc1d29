package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Leaves "adding" mode and starts editing the captured line. */
private class BeginLineEdit(
    private val line: DocumentLineState,
    private val addingProductLine: MutableState<Boolean>,
    private val editingProductLine: MutableState<DocumentLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        // Adding mode is cleared before the line is set, so both are not left active after this
        // call.
        addingProductLine.value = false
        editingProductLine.value = line
    }
}
