/*
 * Renders one admin row by index as a clickable list item. A click runs an action built from the
 * area, the row, and the shared route and message states. Clicks are ignored while enabled is
 * false.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.app.data.AdminRow

private class MobileAdminScreenRowItem(
    private val items: List<AdminRow>,
    private val enabled: Boolean,
    private val route: MutableState<String>,
    private val area: AdminArea,
    private val message: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val row = items[index]
        ListItem(
            headlineContent = {
                RowHeadline(row)
            },
            supportingContent = {
                RowSupporting(row)
            },
            modifier =
                Modifier.clickable(
                    enabled = enabled,
                    onClick = remember(route, area, row, message) { RowClickAction(area, row, route, message) },
                ),
        )
    }
}
