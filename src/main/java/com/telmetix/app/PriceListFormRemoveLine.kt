/*
 * A callable that removes one price line from the list, matched by its key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormRemoveLine(
    private val linesState: MutableState<List<PriceLineState>>,
    private val line: PriceLineState,
) : () -> Unit {
    override fun invoke() {
        // Removes every line with that key, so duplicates of the key go too. If no key matches,
        // the list is unchanged.
        linesState.value = linesState.value.filterNot { it.key == line.key }
    }
}
