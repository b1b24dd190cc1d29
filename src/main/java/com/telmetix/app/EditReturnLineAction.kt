/*
 * When invoked, stores its return line into the shared editing state, selecting that line for
 * editing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class EditReturnLineAction(
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        editingReturnLine.value = line
    }
}
