/*
 * Draws a horizontally scrollable row of warehouse filter chips bound to a shared warehouse-name
 * state: a leading chip, then one chip per name in warehouses, in list order.
 */
package com.telmetix.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StockScreenWarehouseItem(
    private val warehouses: List<String>,
    private val warehouse: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The leading chip is selected while the state is empty or only whitespace. No other
            // chip matches that state unless a listed name is itself blank.
            FilterChip(
                selected = warehouse.value.isBlank(),
                onClick = remember { WarehouseAllClick(warehouse) },
                label = WarehouseAllLabel()
            )
            // Each name chip is selected while the state equals that name exactly, so duplicate
            // names light up together. remember(name) keeps one handler per name.
            warehouses.forEach { name ->
                FilterChip(
                    selected = warehouse.value == name,
                    onClick = remember(name) { WarehouseSelectClick(name, warehouse) },
                    label = WarehouseChipText(name)
                )
            }
        }
    }
}
