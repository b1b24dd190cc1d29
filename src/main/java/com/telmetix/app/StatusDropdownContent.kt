/*
 * Renders one menu item per status entry in the map's insertion order; picking one stores its key
 * as the status filter and passes false to setStatusMenu.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class StatusDropdownContent(
    private val statuses: LinkedHashMap<String, String>,
    private val statusFilter: MutableState<String>,
    private val statusMenu: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        statuses.forEach { entry ->
            val value = entry.key
            // Choosing a status does not raise refresh here; the choice reaches the filter map
            // when ApplyFilters or a period button next runs.
            DropdownMenuItem(text = { Text(entry.value) }, onClick = remember(value) {
                { setStatusFilter(statusFilter, value); setStatusMenu(statusMenu, false) }
            })
        }
    }
}
