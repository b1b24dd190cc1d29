/*
 * Rewrites the shared line list by row id, either swapping in a replacement row or dropping the
 * row.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal fun replaceLine(
    lines: MutableState<List<BranchTradeLine>>,
    old: BranchTradeLine,
    replacement: BranchTradeLine,
) {
    // Every row with a matching id is swapped, and if no row matches, the contents stay as they
    // were.
    lines.value = lines.value.map { if (it.id == old.id) replacement else it }
}

internal class LineRemoval(
    private val lines: MutableState<List<BranchTradeLine>>,
    private val line: BranchTradeLine,
) : () -> Unit {
    override fun invoke() {
        val rows = lines.value
        lines.value = rows.filterNot { it.id == line.id }
    }
}
