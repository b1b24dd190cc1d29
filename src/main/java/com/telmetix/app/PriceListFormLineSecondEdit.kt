/*
 * A callable that sets the second field of the price line whose key matches, whenever its text
 * changes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PriceListFormLineSecondEdit(
    private val linesState: MutableState<List<PriceLineState>>,
    private val line: PriceLineState,
) : (String) -> Unit {
    override fun invoke(
        p1: String,
    ) {
        // Builds a new list. Lines with other keys are untouched, and if no key matches the list
        // keeps the same content.
        linesState.value = linesState.value.map { if (it.key == line.key) it.copy(second = p1) else it }
    }
}
