/*
 * Fills the service field visits lazy list by acting as a LazyListScope receiver function that
 * reads shared Compose state holders and emits items in a fixed order. The order is offline
 * workflow badges, status cards, locally queued visits, the current visit, permissions, grouped
 * assigned work and visit history. The dashboardFilter value decides which of these sections
 * appear. Each row is drawn by a separate item class that is handed the same mutable state holders
 * this class receives.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance be passed wherever a
 * LazyListScope.() -> Unit content lambda is expected.
 */
internal class ServiceFieldVisitsLazyContent(
    private val identity: MobileSessionScope?,
    private val dashboardFilter: Int?,
    private val offlineTicket: MutableState<Long?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val pending: MutableState<List<PendingServiceVisit>>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val store: ServiceVisitOutbox,
    private val refresh: MutableState<Int>,
    private val removePending: MutableState<PendingServiceVisit?>,
    private val current: MutableState<JsonObject?>,
    private val offline: MutableState<Boolean>,
    private val photoTicket: MutableState<Long?>,
    private val permissions: Set<String>,
    private val work: MutableState<List<JsonObject>>,
    private val expandedTicket: MutableState<Long?>,
    private val history: MutableState<List<JsonObject>>,
    private val formTicket: MutableState<Long?>,
    private val context: Context,
    private val note: MutableState<String>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        with(LazyColumn) {
            // The offline workflow list is fetched again on every invoke, and any exception
            // becomes an empty list. Entries whose ack is true are dropped. Inside this block the
            // local offline shadows the offline state field.
            identity?.let { identity ->
                val offline = runCatching { OfflineVisitWorkflow.list(ApiProvider.baseURL, identity) }
                    .getOrDefault(emptyList()).filterNot { it["ack"]?.asBoolean == true }
                // An entry without an id is keyed by the string form of its hashCode instead.
                items(offline.size, key = { offline[it]["id"]?.asString ?: offline[it].hashCode().toString() }) { index ->
                    ServiceFieldVisitsOfflineBadgeItem(offline, offlineTicket)(this, index)
                }
            }
            if (loading.value) item { LoadingCard("Hizmet ziyaretleri yükleniyor") }
            error.value?.let { item { ErrorCard(it) } }
            message.value?.let { item { InfoCard(it) } }
            // The pending list is read once so the key and item lambdas index the same snapshot
            // even if the state changes.
            val localVisits = pending.value
            items(
                localVisits.size,
                key = { localVisits[it].id },
            ) { index ->
                ServiceFieldVisitsOutboxItem(localVisits, scope, busy, store, message, refresh, error, removePending)(this, index)
            }
            // The current visit card appears only when dashboardFilter is null, 0 or 1. For
            // example, filter 3 hides it even when a visit is in progress.
            current.value?.takeIf { dashboardFilter in listOf(null, 0, 1) }?.let { item { CurrentVisitCard(it, identity, offline, offlineTicket, photoTicket, busy) } }
            item { PermissionsCard(permissions) }
            // Filter 0 keeps today's route only, and filters 1 and 2 yield no groups because they
            // show history instead. Filter 3 keeps unplanned work, meaning an empty plannedAtUtc
            // with a status other than "4". Filter 4 keeps work whose planned date is before today
            // in Europe/Istanbul and whose status is not "4". Any other value splits the work into
            // two complementary groups. A status of "4" always counts toward today's route,
            // whatever its date.
            val visitGroups = if (dashboardFilter == 0) listOf("Bugünkü rota" to work.value.filter { isToday(it.fieldText("plannedAtUtc")) || it.fieldText("status") == "4" }) else if (dashboardFilter == 1 || dashboardFilter == 2) emptyList() else if (dashboardFilter == 3) listOf("Planlanmamış işler" to work.value.filter { it.fieldText("plannedAtUtc").isEmpty() && it.fieldText("status") != "4" }) else if (dashboardFilter == 4) listOf("Geciken işler" to work.value.filter { val raw = it.fieldText("plannedAtUtc"); it.fieldText("status") != "4" && raw.fieldDate()?.toLocalDate()?.isBefore(LocalDate.now(ZoneId.of("Europe/Istanbul"))) == true }) else listOf(
                "Bugünkü rota" to work.value.filter { isToday(it.fieldText("plannedAtUtc")) || it.fieldText("status") == "4" },
                "Diğer atanmış işler" to work.value.filterNot { isToday(it.fieldText("plannedAtUtc")) || it.fieldText("status") == "4" },
            )
            visitGroups.forEach { (title, items) ->
                item { GroupHeader(title) }
                // The empty card is held back while loading so it does not flash before data
                // arrives.
                if (items.isEmpty() && !loading.value) item { EmptyCard("Bu seçim için kayıt yok.") }
                // Prefixing the key with the group title keeps keys distinct between groups that
                // emit their rows into the same list.
                if (identity != null) items(items.size, key = { "$title:${items[it].fieldId("id")}" }) { index ->
                    ServiceFieldVisitsItem(items, expandedTicket, history, current, permissions, store, formTicket, context, error, busy, loading, pending, identity, offline, offlineTicket, scope, message, note, refresh, photoTicket)(this, index)
                }
            }
            // Visit history is shown only for no filter, filter 1 or filter 2.
            if (dashboardFilter == null || dashboardFilter == 1 || dashboardFilter == 2) {
                // Filter 1: visits not yet departed, other than the current one; filter 2: today's departures without an outcome.
                val historyItems = history.value.filter {
                    when (dashboardFilter) {
                        1 -> it.fieldText("departedAtUtc").isEmpty() && it.fieldId("id") != current.value?.fieldId("id")
                        2 -> isToday(it.fieldText("departedAtUtc")) && it.fieldId("outcome") == 0L
                        else -> true
                    }
                }
                item { SectionTitle("Ziyaret geçmişi") }
                // Under filter 1 the current visit is excluded from historyItems but drawn by the
                // card emitted earlier. The empty card is therefore skipped whenever a current
                // visit exists.
                if (historyItems.isEmpty() && !loading.value && (dashboardFilter != 1 || current.value == null)) {
                    item { EmptyCard("Onaylı ziyaret kaydı yok.") }
                }
                items(historyItems.size, key = { historyItems[it].fieldId("id") }) { index ->
                    ServiceFieldVisitsOfflineCardItem(historyItems, identity, offline, offlineTicket, photoTicket)(this, index)
                }
            }
            // This spacer is emitted unconditionally, so every list, even an empty one, ends with
            // 84 dp of blank space.
            item { Spacer(Modifier.height(84.dp)) }
        }
    }
}
