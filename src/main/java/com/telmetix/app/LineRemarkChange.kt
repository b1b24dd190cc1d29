/*
 * Edit handler that replaces the matching row in the shared list with a copy holding the new
 * remark.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class LineRemarkChange(
    private val line: BranchTradeLine,
    private val lines: MutableState<List<BranchTradeLine>>,
) : (String) -> Unit {
    override fun invoke(remark: String) {
        replaceLine(lines, line, line.copy(remark = remark))
    }
}
