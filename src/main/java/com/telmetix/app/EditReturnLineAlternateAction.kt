/*
 * Does the same as EditReturnLineAction: invoking it writes its line into the shared editing
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class EditReturnLineAlternateAction(
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        editingReturnLine.value = line
    }
}
