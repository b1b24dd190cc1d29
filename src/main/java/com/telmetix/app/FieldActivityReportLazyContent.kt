/*
 * Builds the rows of a lazy list for the field activity report screen: a header row first, then
 * either the map row or the report rows, chosen by the map-open flag. All inputs except canMap and
 * route are shared Compose states read inside invoke. The header callbacks write back to them: a
 * date change stores the new date, and a map toggle clears the error and flips the flag. Both
 * callbacks also increment refreshState. Report rows are filtered by the person and status states
 * before they are listed.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.FieldActivityMapData
import com.telmetix.app.data.FieldActivityReport

/**
 * Implements Function1 over LazyListScope, so an instance can be passed where a list content
 * lambda is expected.
 */
private class FieldActivityReportLazyContent(
    private val dateState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val requestedDateState: MutableState<String>,
    private val canMap: Boolean,
    private val reportState: MutableState<FieldActivityReport?>,
    private val mapOpenState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val errorState: MutableState<String?>,
    private val mapDataState: MutableState<FieldActivityMapData?>,
    private val mapPersonState: MutableState<String>,
    private val layersState: MutableState<Set<String>>,
    private val route: FieldActivityRoute,
    private val personState: MutableState<String>,
    private val statusState: MutableState<String>,
) : Function1<LazyListScope, Unit> {
        override fun invoke(scope: LazyListScope) {
            scope.item {
                ContentHeader(
                    selectedDate = dateState.value,
                    loading = loadingState.value,
                    currentDate = requestedDateState.value,
                    canMap = canMap,
                    hasReport = reportState.value != null,
                    mapOpen = mapOpenState.value,
                    onDateChange = {
                        dateState.value = it
                        refreshState.intValue += 1
                    },
                    onToggleMap = {
                        errorState.value = null
                        mapOpenState.value = !mapOpenState.value
                        refreshState.intValue += 1
                    },
                )
            }
            // Adds the map row only while the map is open and map data is present; with no data
            // yet, the header stands alone.
            if (mapOpenState.value) mapDataState.value?.let { map ->
                scope.item { FieldActivityMapContent(map, mapPersonState.value, layersState.value) }
            }
            if (!mapOpenState.value) reportState.value?.let { report ->
                if (!route.sales) scope.item { ReportSummary(report, personState.value, statusState.value) }
                // An empty person or status filter matches every row.
                val visibleRows = report.rows.filter {
                    (personState.value.isEmpty() || personState.value == it.id.toString()) &&
                        (statusState.value.isEmpty() || statusState.value == it.status.toString())
                }
                // Example: person "12" with an empty status keeps only the rows whose id is 12; if
                // nothing matches, EmptyEntries takes the place of the list header.
                if (visibleRows.isEmpty()) scope.item { EmptyEntries() } else scope.item { EntryListHeader(visibleRows) }
                // Rows are keyed by id, so ids must be unique among the visible rows, since lazy
                // list keys may not repeat.
                scope.items(visibleRows, key = { it.id }) { legacyEntryContent(it) }
                // The total-amount note, like the summary, appears only for non-sales routes.
                if (!route.sales) scope.item {
                    Text(
                        Labels.text("TOTAL_AMOUNT_INFO_TEXT", "Nilai total tersebut bergantung visibilitas sales yang dapat dilihat oleh user."),
                        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = Muted,
                    )
                }
            }
        }
    }
