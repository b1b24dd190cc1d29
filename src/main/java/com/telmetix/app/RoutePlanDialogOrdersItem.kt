/*
 * Draws one order text field for a lazy-list index, labelled with that index's day name and bound
 * to the same index of the shared orders list. Edits go through a remembered
 * RoutePlanDialogOrderChange.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class RoutePlanDialogOrdersItem(
    private val ordersDelegate: MutableState<List<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        val index = p2
        // Only indexes 0 to 6 are valid, with index 0 labelled "Pazar"; index 7 or higher throws.
        val day = listOf("Pazar", "Pazartesi", "Salı", "Çarşamba", "Perşembe", "Cuma", "Cumartesi")[index]
        // The list must hold at least index+1 entries, or orders[index] throws.
        val orders = ordersDelegate.value
        // The change handler is remembered by index and delegate, so it is rebuilt only when one
        // of them changes.
        OutlinedTextField(
            value = orders[index],
            onValueChange = remember(index, ordersDelegate) { RoutePlanDialogOrderChange(ordersDelegate, index) },
            label = { androidx.compose.material3.Text(day) },
            singleLine = true,
        )
    }
}
