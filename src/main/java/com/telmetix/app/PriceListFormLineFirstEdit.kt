/*
 * A callable that sets the first field of the one price line whose key matches, whenever its text
 * changes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormLineFirstEdit(
    private val linesState: MutableState<List<PriceLineState>>,
    private val line: PriceLineState,
) : (String) -> Unit {
    override fun invoke(
        p1: String,
    ) {
        // Builds a new list so the state sees a new value. Lines with other keys stay as they are,
        // and nothing changes if the key is gone.
        linesState.value = linesState.value.map { if (it.key == line.key) it.copy(first = p1) else it }
    }
}
