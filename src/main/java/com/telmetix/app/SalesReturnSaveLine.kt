/*
 * Commits an edited line by replacing each list entry with the same sourceLineId and then closing
 * the editor. If no entry matches, the new list has the same entries as before.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesReturnSaveLine(
    private val lines: MutableState<List<ReturnSourceLineState>>,
    private val line: ReturnSourceLineState,
    private val editingReturnLine: MutableState<ReturnSourceLineState?>
) : () -> Unit {
    override fun invoke() {
        lines.value = lines.value.map {
            if (it.sourceLineId == line.sourceLineId) line else it
        }
        editingReturnLine.value = null
    }
}
