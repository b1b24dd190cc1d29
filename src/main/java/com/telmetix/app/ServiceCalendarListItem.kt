/*
 * Renders one service calendar entry, found by index, as a clickable list row. A click passes the
 * entry and the shared selection and notice states to serviceCalendarEntryClick.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.app.data.ServiceCalendarEntry

class ServiceCalendarListItem(
    private val items: List<ServiceCalendarEntry>,
    private val enabled: Boolean,
    private val selected: MutableState<Long?>,
    private val notice: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        // The click lambda is remembered, so it is rebuilt only when selected, entry or notice
        // changes.
        val onClick = remember(selected, entry, notice) { { serviceCalendarEntryClick(entry, selected, notice) } }
        ListItem(
            { Text(entry.subject) },
            Modifier.clickable(enabled, onClick = onClick),
            supportingContent = { Text(entry.time.orEmpty().ifBlank { entry.customer }) })
    }
}
