/*
 * Renders a vehicle screen as lazy-list items from shared Compose state, choosing among a loading
 * placeholder, an error block, an editor, a filtered vehicle list and a single-vehicle detail view
 * with trip history. The caller owns every MutableState passed in, and this code only reads them,
 * except for the taps that write a new value into route. Which branch runs depends on the editor
 * and reset flags and on whether the loaded record contains a "vehicle" object.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sLong
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CoroutineScope

/**
 * Implements Function1 over LazyListScope, so an instance can be passed anywhere a LazyColumn
 * content lambda is expected, and invoke rebuilds the items from the current state values on each
 * call.
 */
internal class NativeVehicleLazyListContent(
    private val busy: MutableState<Boolean>,
    private val record: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val retry: MutableIntState,
    private val editor: Boolean,
    private val reset: Boolean,
    private val form: MutableState<JsonObject?>,
    private val km: MutableState<String>,
    private val reason: MutableState<String>,
    private val drivers: MutableState<Boolean>,
    private val operation: String,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val path: String,
    private val route: MutableState<String>,
    private val id: Long?,
    private val warehouse: MutableState<Long?>,
    private val filter: RecordListFilterState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Because && binds tighter than ||, the placeholder shows while busy, or when neither a
        // record nor an error has arrived yet. It can appear together with the error and record
        // items below.
        if (busy.value || record.value == null && error.value == null) {
            lazyColumn.item { NativeCenteredMessage(1u) }
        }
        // Added independently of the record, so when both are set the error block sits above the
        // record content.
        error.value?.let { message -> lazyColumn.item { VehicleErrorContent(message, record, retry) } }
        record.value?.let { value ->
        val current = editor
        val reset = reset
        val form = form
        val km = km
        val reason = reason
        val busy = busy
        val drivers = drivers
        val operation = operation
        val scope = scope
        val record = record
        val error = error
        val identity = identity
        val origin = origin
        val path = path
        val route = route
        val id = id
        val warehouse = warehouse
        val filter = filter

            // A missing "vehicle" object selects list mode, and a present one selects detail mode,
            // unless the editor branch takes priority.
            val audit = value.getAsJsonObject("vehicle")
            // Editor or reset mode wins even when the record holds a vehicle.
            if (current || reset) {
                lazyColumn.item { VehicleEditorContent(current, form, km, reset, reason, busy, drivers, operation, scope, record, error, identity, origin, path, route) }
            } else if (audit == null) {
                // The create button appears only when the payload's canCreate flag is true, and
                // pressing it switches the route to the create action.
                if (sBool(value, "canCreate")) {
                    lazyColumn.item {
                        Button(
                            onClick = { route.value = "${ROUTE_VEHICLES}?action=create" },
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                        ) { Text("شۋىتسويقا بەلگى قوشۋ") }
                    }
                }
                val allRecords = sRows(value, "rows")
                // Rows matching the selected active status and the search query
                val rows = allRecords.filter { recordStatusMatches(filter.selection, sBool(it, "isActive")) && recordMatches(filter.query, sText(it, "plate"), sText(it, "description"), sText(it, "driver")) }
                lazyColumn.item { NativeRecordFilterBar(filter) }
                // The empty-state message also receives the unfiltered rows, not just the filtered
                // ones.
                if (rows.isEmpty()) lazyColumn.item { NativeCenteredMessage(2u, allRecords) }
                // Compose requires each key to be unique within the list, so RowKey must not
                // repeat across rows.
                lazyColumn.items(
                    count = rows.size,
                    key = { index -> RowKey(rows[index]) },
                ) { index ->
                    val row = rows[index]
                    // Tapping a row navigates to its detail view, so a row with id 42 sets route
                    // to "$ROUTE_VEHICLES?id=42".
                    Row(Modifier.fillMaxWidth().clickable { route.value = "$ROUTE_VEHICLES?id=${sLong(row, "id")}" }.padding(16.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        // weight(1f) lets the text column take the remaining width, so the arrow
                        // stays at the end, and both lines are cut to one line with an ellipsis.
                        Column(Modifier.weight(1f), Arrangement.spacedBy(3.dp)) {
                            Text(sText(row, "plate"), fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(sText(row, "description"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
                    }
                }
            } else {
                val vehicle = audit
                lazyColumn.item { VehicleDetailContent(vehicle, value, route, id, warehouse) }
                // Each history row is rendered as one list item, keyed by HistoryKey.
                val history = sRows(value, "history")
                lazyColumn.items(
                    count = history.size,
                    key = { index -> HistoryKey(history[index]) },
                ) { index ->
                    val row = history[index]
                    // The headline joins the date with whichever of startPoint and destination are
                    // non-blank, so date "D", start "A" and a blank destination gives "D • A". If
                    // both are blank, a fixed label is used instead, and a blank unit defaults to
                    // "КМ".
                    ListItem(
                        headlineContent = { Text("${sText(row, "date")} • ${listOf(sText(row, "startPoint"), sText(row, "destination")).filter(String::isNotBlank).joinToString(" • ").ifBlank { "ساپار" }}") },
                        supportingContent = { Text("قاشان: ${sText(row, "departureKm")} → ${sText(row, "arrivalKm")} ${sText(row, "unit").ifBlank { "КМ" }} • جۇرۋشى: ${sText(row, "driverName").ifBlank { "بەلگىسىز" }}") },
                    )
                }
            }
        }
    }
}
