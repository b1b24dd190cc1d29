/*
 * Shows the service ticket list with its filters and pending work notes, and switches to the
 * detail, create and feedback screens. ServiceTicketsScreen owns the list state, most of it keyed
 * to the session identity and server so that switching either resets it. It loads rows in a
 * LaunchedEffect that reruns when the deleted toggle changes or refresh is bumped. The LazyColumn
 * content and the item classes below read and write those same holders, and child screens and the
 * pending-work section bump refresh to reload. Only an unfiltered list may fall back to the device
 * cache.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.PendingServiceWork
import com.telmetix.app.data.ServiceReadCache
import com.telmetix.app.data.ServiceWorkOutbox
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException

// The service ticket list (own work, or the branch's with Service.Tickets.ViewAll). Its items are
// the fragments that ServiceTicketsScreen11Lambda1 places; this holds their state and the load.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceTicketsScreen(back: () -> Unit, permissions: Set<String>, initialQuery: String = "", initialDeleted: Boolean = false) {
    // These are captured per composition, and current() compares them with the live values so that
    // a response for a session or server that changed meanwhile is dropped.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val context = LocalContext.current
    // Seeing deleted tickets follows the delete permission, and an initial request for them is
    // ignored without it.
    val canViewDeleted = permissions.contains("Service.Tickets.Delete")
    val deleted = remember(identity, origin) { mutableStateOf(initialDeleted && canViewDeleted) }
    // refresh, loading, creating and showingFeedback are not keyed on the session, so they survive
    // a session change. Any increment of refresh reruns the load.
    val refresh = remember { mutableStateOf(0) }
    val selected = remember(identity, origin) { mutableStateOf<Long?>(null) }
    val showingFeedback = remember { mutableStateOf(false) }
    val query = remember(identity, origin) { mutableStateOf(initialQuery) }
    val assetQuery = remember(identity, origin) { mutableStateOf("") }
    val createdDate = remember(identity, origin) { mutableStateOf("") }
    val serviceDate = remember(identity, origin) { mutableStateOf("") }
    // The load reads only these applied values, not the fields being edited above them.
    val appliedQuery = remember(identity, origin) { mutableStateOf(initialQuery) }
    val appliedAssetQuery = remember(identity, origin) { mutableStateOf("") }
    val appliedCreatedDate = remember(identity, origin) { mutableStateOf<LocalDate?>(null) }
    val appliedServiceDate = remember(identity, origin) { mutableStateOf<LocalDate?>(null) }
    val loading = remember { mutableStateOf(true) }
    val creating = remember { mutableStateOf(false) }
    // Non-null only while the rows come from the device cache, holding the snapshot's savedAt.
    val cachedAt = remember(identity, origin) { mutableStateOf<Long?>(null) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    val rows = remember(identity, origin) { mutableStateOf(emptyList<JsonObject>()) }
    val assetDetails = remember(identity, origin) { mutableStateOf<List<String>?>(null) }
    // Ticket dates are shown in this one fixed zone, whatever the device zone is.
    val serviceZone = ZoneId.of("Europe/Istanbul")
    // A blank date is no filter; text that is not YYYY-MM-DD keeps Apply disabled.
    val parsedCreatedDate = createdDate.value.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it.trim()) }.getOrNull() }
    val parsedServiceDate = serviceDate.value.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it.trim()) }.getOrNull() }
    // For example, createdDate "abc" parses to null, so validDates is false. Blank createdDate and
    // serviceDate give true.
    val validDates = (createdDate.value.isBlank() || parsedCreatedDate != null) && (serviceDate.value.isBlank() || parsedServiceDate != null)
    // True only with an identity for which FieldDayStore reports enabled on this origin. An
    // exception from the store counts as false.
    val dayReadOnly = identity != null && runCatching { FieldDayStore.get().enabled(origin, identity) }.getOrDefault(false)
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    // The effect is keyed on deleted and refresh but not on the applied filters, so a filter
    // change takes effect only with a refresh bump. The filters are read when the effect starts.
    LaunchedEffect(identity, origin, deleted.value, refresh.value) {
        loading.value = true
        error.value = null
        // Any non-blank query text or any set date counts as filtered, and a filtered load gets no
        // cache key.
        val filtered = appliedQuery.value.isNotBlank() || appliedAssetQuery.value.isNotBlank() || appliedCreatedDate.value != null || appliedServiceDate.value != null
        // Only the unfiltered list is kept on the device, for reading it without a connection.
        val key = identity?.takeUnless { filtered }?.let { ServiceReadCache.key(origin, it, permissions, if (deleted.value) "tickets-deleted" else "tickets") }
        // Blank texts go as null and dates as ISO strings from LocalDate.toString. The third
        // argument is passed as true.
        try {
            val result = ApiProvider.api.serviceTickets(
                appliedQuery.value.trim().ifBlank { null },
                deleted.value,
                true,
                appliedAssetQuery.value.trim().ifBlank { null },
                appliedCreatedDate.value?.toString(),
                appliedServiceDate.value?.toString(),
            )
            // A success replaces the rows, leaves cached mode and, for the unfiltered list,
            // overwrites the stored snapshot. A failing save is ignored.
            if (current()) {
                rows.value = result
                cachedAt.value = null
                key?.let { runCatching { ServiceReadCache.secure(context).save(it, result.toString()) } }
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            if (current()) {
                // The cache is tried only with a key and when mayUseAfter accepts this exception.
                // A failed load or parse yields null and falls through to the error message, and
                // the rows then keep their earlier value.
                val snapshot = key?.takeIf { ServiceReadCache.mayUseAfter(exception) }
                    ?.let { runCatching { ServiceReadCache.secure(context).load(it) }.getOrNull() }
                val cached = snapshot?.let { runCatching { JsonParser.parseString(it.json).asJsonArray.map { row -> row.asJsonObject } }.getOrNull() }
                // Both the snapshot and its parse must succeed, and the snapshot's savedAt then
                // marks the list as cached.
                if (snapshot != null && cached != null) {
                    rows.value = cached
                    cachedAt.value = snapshot.savedAt
                } else error.value = userMessage(exception, "Servis fişleri yüklenemedi.")
            }
        } finally {
            // Cleared on every exit, including cancellation.
            loading.value = false
        }
    }
    // A selected ticket replaces the list. Closing the detail clears the selection and bumps
    // refresh so the list reloads. The remembered state above persists, so the filters survive the
    // trip.
    selected.value?.let { ticket ->
        ServiceTicketDetailScreen(ticket, permissions) { selected.value = null; refresh.value++ }
        return
    }
    if (creating.value) {
        // Closing the create screen also bumps refresh so the list reloads.
        ServiceTicketCreateScreen(permissions, { creating.value = false; refresh.value++ })
        return
    }
    if (showingFeedback.value) {
        // Closing the feedback report triggers no reload.
        ServiceFeedbackReportScreen({ showingFeedback.value = false }, permissions)
        return
    }
    // Registered only while the list itself is showing.
    BackHandler(onBack = back)
    // ServiceTicketsScreen11Lambda1 builds the list content from these state holders, reading and
    // writing them directly.
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (deleted.value) "Silinen servis fişleri" else "Servis fişleri") },
            navigationIcon = { IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri dön") } },
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ServiceTicketsScreen11Lambda1(
                permissions, canViewDeleted, deleted, refresh, selected, showingFeedback, query, validDates,
                assetQuery, createdDate, serviceDate, appliedQuery, parsedCreatedDate, parsedServiceDate,
                appliedAssetQuery, appliedCreatedDate, appliedServiceDate, loading, dayReadOnly, creating,
                cachedAt, error, rows, assetDetails, serviceZone,
            ),
        )
    }
    // Shown while assetDetails holds the list stored by a ticket's "+N" button. Dismissing the
    // dialog and pressing Kapat both use ServiceTicketsScreen9Clear on the same state.
    assetDetails.value?.let { assets ->
        AlertDialog(
            onDismissRequest = ServiceTicketsScreen9Clear(assetDetails),
            confirmButton = { TextButton(ServiceTicketsScreen9Clear(assetDetails)) { Text("Kapat") } },
            title = { Text("Cihazlar") },
            text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) { assets.forEach { Text(it) } } },
        )
    }
}

// Work notes still waiting on this device to be sent; each can be sent, opened or discarded.
internal class ServiceTicketsScreen11Item1(
    private val permissions: Set<String>,
    private val refresh: MutableState<Int>,
    private val selected: MutableState<Long?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Without a session or the view permission, the section renders nothing.
        val identity = ApiProvider.currentScope ?: return
        if (!permissions.contains("Service.Tickets.View")) return
        val context = LocalContext.current
        val coroutine = rememberCoroutineScope()
        // Collecting the outbox's revision recomposes this section on each change.
        val revision by ServiceWorkOutbox.revision.collectAsState()
        val busy = remember { mutableStateOf(false) }
        val message = remember { mutableStateOf<String?>(null) }
        val discard = remember { mutableStateOf<PendingServiceWork?>(null) }
        // The list is reread from this server and identity's partition whenever the session, the
        // revision or refresh changes. A read failure shows as no entries.
        val entries = remember(identity, revision, refresh.value) {
            runCatching { ServiceWorkOutbox.secure(context).list(ServiceWorkOutbox.partition(ApiProvider.baseURL, identity)) }.getOrDefault(emptyList())
        }
        // Bumping refresh both rereads the entries here and reruns the screen's ticket load.
        val changed = { refresh.value = refresh.value + 1 }
        // The section stays while a message is set, so an error still shows after the last entry
        // is gone.
        if (entries.isEmpty() && message.value == null) return
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Gönderim bekleyen iş kayıtları", style = MaterialTheme.typography.titleSmall)
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Tapping a card hands ServicePendingWorkSelectAction the entry and a setter for
            // selected, the state that opens the ticket detail screen.
            entries.forEach { entry ->
                Card(Modifier.fillMaxWidth().clickable(onClick = ServicePendingWorkSelectAction({ selected.value = it }, entry)), shape = RoundedCornerShape(14.dp)) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("SV-${entry.ticketId}", style = MaterialTheme.typography.labelLarge)
                        Text(entry.note, maxLines = 2)
                        // The entry's message line appears only when it is non-blank.
                        if (entry.message.isNotBlank()) Text(entry.message, style = MaterialTheme.typography.bodySmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Both buttons on every card are disabled while the shared busy flag
                            // is set.
                            KobiTextButton(ServicePendingWorkSubmit(coroutine, busy, context, entry, changed, message), enabled = !busy.value) { Text("Gönder") }
                            KobiTextButton(ServicePendingWorkDiscard(entry, discard), enabled = !busy.value) { Text("Sil") }
                        }
                    }
                }
            }
        }
        // The confirm button gets the entry, changed and message, and both the dismiss paths go
        // through ServicePendingWorkDismissAction.
        discard.value?.let { entry ->
            AlertDialog(
                onDismissRequest = ServicePendingWorkDismissAction(discard),
                confirmButton = { TextButton(ServicePendingWorkDiscardAction(changed, context, entry, message, discard)) { Text("Sil") } },
                dismissButton = { TextButton(ServicePendingWorkDismissAction(discard)) { Text("Vazgeç") } },
                title = { Text("Bekleyen kayıt silinsin mi?") },
                text = { Text("SV-${entry.ticketId} için cihazda bekleyen iş kaydı gönderilmeden silinir.") },
            )
        }
    }
}

/**
 * Passes the permissions through to ServiceTicketsSubtitle.
 */
internal class ServiceTicketsScreen11Item2(private val permissions: Set<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ServiceTicketsSubtitle(permissions).invoke(scope)
}

/**
 * Hands over the shared showingFeedback flag, which makes ServiceTicketsScreen show the feedback
 * report in place of the list while it is true.
 */
internal class ServiceTicketsScreen11Item3(private val showingFeedback: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = FeedbackButton(showingFeedback).invoke(scope)
}

/**
 * Forwards the edited and applied filter states, the parsed dates and validDates to
 * ServiceFilterItem. Refresh is passed too, because the load reruns only when refresh changes.
 */
internal class ServiceTicketsScreen11Item4(
    private val query: MutableState<String>,
    private val validDates: Boolean,
    private val assetQuery: MutableState<String>,
    private val createdDate: MutableState<String>,
    private val serviceDate: MutableState<String>,
    private val appliedQuery: MutableState<String>,
    private val parsedCreatedDate: LocalDate?,
    private val parsedServiceDate: LocalDate?,
    private val appliedAssetQuery: MutableState<String>,
    private val appliedCreatedDate: MutableState<LocalDate?>,
    private val appliedServiceDate: MutableState<LocalDate?>,
    private val refresh: MutableState<Int>,
    private val loading: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = scope.ServiceFilterItem(
        query, validDates, assetQuery, createdDate, serviceDate, appliedQuery, parsedCreatedDate, parsedServiceDate,
        appliedAssetQuery, appliedCreatedDate, appliedServiceDate, refresh, loading,
    )
}

/**
 * Shares deleted, which is a key of the ticket load, so changing it reloads the list.
 */
internal class ServiceTicketsScreen11Item5(private val deleted: MutableState<Boolean>, private val loading: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ServiceTicketsFooterButton(deleted, loading).invoke(scope)
}

/**
 * Passes creating, which opens the create screen while it is true, along with cachedAt and
 * dayReadOnly, to ServiceTicketsRowContent.
 */
internal class ServiceTicketsScreen11Item6(
    private val permissions: Set<String>,
    private val dayReadOnly: Boolean,
    private val refresh: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val creating: MutableState<Boolean>,
    private val cachedAt: MutableState<Long?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ServiceTicketsRowContent(permissions, dayReadOnly, refresh, loading, creating, cachedAt).invoke(scope)
}

/**
 * Holds the snapshot time as a plain value rather than the state holder.
 */
internal class ServiceTicketsScreen11Item7Inner(private val cachedAt: Long) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ServiceTicketsOfflineNotice(cachedAt).invoke(scope)
}

/**
 * Holds a fixed error text for ServiceTicketsErrorItem.
 */
internal class ServiceTicketsScreen11Item8Inner(private val message: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ServiceTicketsErrorItem(message).invoke(scope)
}

// Rows are keyed by the ticket id, which the server keeps unique.
internal object ServiceTicketsScreen11Key : (JsonObject) -> Any {
    /**
     * The id is read as a Long, and two rows with the same id would give LazyColumn a duplicate
     * key, which it rejects.
     */
    override fun invoke(row: JsonObject): Any = row.long("id")
}

/**
 * Row-scoped text label for a refresh button.
 */
@Composable
internal fun RowScope.ServiceTicketsRetryLabel() = Text("Yenile")

@Composable
internal fun RowScope.ServiceTicketsCreateLabel() {
    // The icon has no content description because the text beside it labels the button.
    Icon(Icons.Default.Add, contentDescription = null)
    Text("Yeni fiş")
}
