/*
 * Edit handler that replaces the matching row in the shared list with a copy carrying the new
 * quantity.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class LineQuantityChange(
    private val line: BranchTradeLine,
    private val lines: MutableState<List<BranchTradeLine>>,
) : (Long) -> Unit {
    override fun invoke(quantity: Long) {
        // The quantity is stored as text, so 12 becomes "12".
        replaceLine(lines, line, line.copy(quantity = quantity.toString()))
    }
}
