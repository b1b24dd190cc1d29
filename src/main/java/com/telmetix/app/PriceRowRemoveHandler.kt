/*
 * Deletes one row from the shared price list. It copies the list, removes the entry at position,
 * and assigns the copy back.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.ContractPrice

private class PriceRowRemoveHandler(
    private val prices: MutableState<List<ContractPrice>>,
    private val position: Int
) {
    /** Removes the price row at this position. */
    operator fun invoke() {
        val items = prices.value.toMutableList()
        // Throws if position is out of range. The rows after it each move down one index.
        items.removeAt(position)
        prices.value = items
    }
}
