/*
 * Toggles one price list's membership in the set of expanded rows.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class TogglePriceRowAction(private val listId: String, private val expandedPriceRows: MutableState<Set<String>>) : (() -> Unit) {
    override fun invoke() {
        // The membership test chooses between remove and add, so two calls with the same listId
        // restore the original set.
        expandedPriceRows.value = if (listId in expandedPriceRows.value) expandedPriceRows.value - listId else expandedPriceRows.value + listId
    }

}
