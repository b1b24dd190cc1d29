/*
 * Closes the return-line editor by clearing the shared editing state and discarding the unsaved
 * copy.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesReturnCancelEdit(
    private val editingReturnLine: MutableState<ReturnSourceLineState?>
) : () -> Unit {
    override fun invoke() {
        editingReturnLine.value = null
    }
}
