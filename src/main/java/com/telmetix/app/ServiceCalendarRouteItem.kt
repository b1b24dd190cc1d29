/*
 * Shows the route reordering form for one personnel and day: a multiline reason field and an apply
 * button. The button is enabled only when the form is enabled and the reason is not blank. A click
 * turns the current routeOrder into a JSON request and passes it, with the screen's shared states,
 * to writeServiceCalendar.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCalendarData

import kotlinx.coroutines.CoroutineScope

internal class ServiceCalendarRouteItem(
    private val enabled: Boolean,
    private val routeNote: MutableState<String>,
    private val model: ServiceCalendarData,
    private val routeOperation: MutableState<String>,
    private val routeOrder: MutableState<List<Long>>,
    private val scope: CoroutineScope,
    private val data: MutableState<ServiceCalendarData?>,
    private val loading: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val editor: MutableState<CalendarEdit?>,
    private val selected: MutableState<Long?>,
    private val refresh: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
                    // Every edit writes straight into routeNote, the same state that gates the
                    // button and fills the note property.
                    NativeCommercialField(
                        calendarField("route", "S\u0131ra de\u011fi\u015fiklik nedeni", "multiline"),
                        routeNote.value, enabled, remember(routeNote) { { value: String -> routeNote.value = value } }
                    )
                    Button({
                        // Row versions of the listed entries, keyed by entry id
                        val expected = model.rows.associate { it.id to it.rowVersion }
                    val body = JsonObject().apply {
                        addProperty("operationId", routeOperation.value); addProperty("personnelId", model.personnel); addProperty("day", model.day); addProperty("note", routeNote.value)
                        // Ticket ids are sent as strings in routeOrder's order, so 42 is sent as
                        // "42".
                        add("ticketIds", JsonArray().also { array -> routeOrder.value.forEach { array.add(it.toString()) } })
                        // Versions follow the same order, so the nth version belongs to the nth
                        // ticket id; an id missing from model.rows adds a JSON null.
                        add("rowVersions", JsonArray().also { array -> routeOrder.value.forEach { array.add(expected[it]) } })
                    }
                    // The body is sent as a "reorder" write, along with every shared state this
                    // item holds.
                    writeServiceCalendar(
                        scope, data, loading, saving, identity, origin, error, notice, editor,
                        selected, refresh, "reorder", body
                    )
                    }, enabled = enabled && routeNote.value.isNotBlank()) { Text(stringResource(R.string.service_calendar_apply_reorder)) }
    }
}
