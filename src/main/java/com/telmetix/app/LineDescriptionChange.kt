/*
 * Edit handler that replaces the matching row with a copy of the captured line holding the new
 * description, so the row's other fields keep their captured values.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class LineDescriptionChange(
    private val line: BranchTradeLine,
    private val lines: MutableState<List<BranchTradeLine>>,
) : (String) -> Unit {
    override fun invoke(description: String) {
        replaceLine(lines, line, line.copy(description = description))
    }
}
