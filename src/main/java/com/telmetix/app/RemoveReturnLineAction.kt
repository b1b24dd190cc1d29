/*
 * Invoking it replaces the list with a copy lacking every entry whose sourceLineId matches the
 * given line's.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class RemoveReturnLineAction(
    private val lines: MutableState<List<ReturnSourceLineState>>,
    private val line: ReturnSourceLineState,
) : Function0<Unit> {
    override fun invoke() {
        lines.value = lines.value.filter { it.sourceLineId != line.sourceLineId }
    }
}
