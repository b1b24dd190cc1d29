/*
 * Builds the items of a service calendar lazy list from the current row, edit and model. The class
 * is itself a function from LazyListScope to Unit, so a lazy column can take it directly as its
 * content. It keeps no state of its own: it passes the Compose state holders it receives to the
 * item classes it builds, and those items read and write them. Exactly one of three layouts is
 * emitted: an entry view, an editor, or the filter with day groups and an optional route section.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCalendarData
import com.telmetix.app.data.ServiceCalendarEntry
import kotlinx.coroutines.CoroutineScope

internal class ServiceCalendarLazyContent(
    private val enabled: Boolean,
    private val row: ServiceCalendarEntry?,
    private val edit: CalendarEdit?,
    private val model: ServiceCalendarData?,
    private val error: MutableState<String?>,
    private val notice: MutableState<String?>,
    private val ticket: MutableState<Long?>,
    private val editor: MutableState<CalendarEdit?>,
    private val scope: CoroutineScope,
    private val dataState: MutableState<ServiceCalendarData?>,
    private val loading: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val selected: MutableState<Long?>,
    private val refresh: MutableIntState,
    private val date: MutableState<String>,
    private val mode: MutableState<String>,
    private val person: MutableState<String>,
    private val filter: MutableState<ServiceCalendarRoute>,
    private val routeOrder: MutableState<List<Long>>,
    private val routeNote: MutableState<String>,
    private val routeOperation: MutableState<String>,
) : (LazyListScope) -> Unit {
    /**
     * The disabled-module notice and the error and notice banners are emitted before the layout
     * branch, so they top every layout.
     */
    override fun invoke(listScope: LazyListScope) {
        with(listScope) {
            if (!enabled) item { SecurityEmptyState("Napredni terminski plan ni vključen", "Jedro ostaja na voljo za delo iz pregledov. Za dnevni, tedenski in mesečni koledar je potreben ustrezni modul Mobile Backend.") }
            error.value?.let { msg -> item { ErrorBanner(msg) } }
            notice.value?.let { msg -> item { NoticeBanner(msg) } }
            when {
                // A selected row with no edit shows the entry view. A row with an edit but a null
                // model matches neither branch and gets the filter layout instead.
                row != null && edit == null -> item {
                    // Each item class is built fresh on every call and then invoked with the item
                    // scope as its receiver.
                    ServiceCalendarEntryItem(row, ticket, editor)(this)
                }
                row != null && edit != null && model != null -> item {
                    ServiceCalendarEditorItem(row, edit, model, enabled, error, scope, dataState, loading, saving, identity, origin, notice, editor, selected, refresh)(this)
                }
                else -> {
                    item { ServiceCalendarFilterItem(enabled, date, mode, model, person, filter, refresh)(this) }
                    if (model != null) {
                        // Rows bucketed by day; days without rows render only their header.
                        val groups = model.rows.groupBy(ServiceCalendarEntry::date)
                        // Day order comes only from dayKeys, so rows dated outside dayKeys are
                        // never shown.
                        model.dayKeys.forEach { day ->
                            item { DayHeaderItem(enabled, model, groups, day, mode, filter, refresh) }
                            // All day groups share one list, and Compose requires keys to be
                            // unique across it, so calendarEntryKey must not repeat between days.
                            items(
                                groups[day].orEmpty(),
                                key = ServiceCalendarEntry::calendarEntryKey,
                            ) { itemRow ->
                                ServiceCalendarRow(itemRow, enabled, selected, notice)
                            }
                        }
                        // With manage rights, personnel and, for example, three ids in routeOrder,
                        // this emits a header, three order rows and then the route item.
                        if (model.canManage && routeOrder.value.isNotEmpty() && model.personnel != null) {
                            item { SectionHeader("Optimizacija izbrane izvedbe") }
                            items(routeOrder.value.size) { index ->
                                RouteOrderRows(model, routeOrder, index, enabled)
                            }
                            item {
                                with(ServiceCalendarRouteItem(enabled, routeNote, model, routeOperation, routeOrder, scope, dataState, loading, saving, identity, origin, error, notice, editor, selected, refresh)) { Content() }
                            }
                        } else if (model.canManage && (model.mode != "day" || model.personnel == null)) {
                            item {
                                Text("Razporejanje delavcev odpre dnevni plan pregleda. Optimizacija se samodejno pojavi, ko je pregled že razporejen v izbrani dan.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }
}
