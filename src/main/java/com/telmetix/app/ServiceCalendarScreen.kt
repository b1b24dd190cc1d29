/*
 * Loads and shows the service calendar for the current session scope and sends the edits made on
 * it. ServiceCalendarScreen owns every piece of state and hands it to ServiceCalendarLazyContent.
 * A load effect runs again whenever the filter or the refresh counter changes. CalendarEditor
 * checks one entry's form and builds a payload. writeServiceCalendar posts that payload with the
 * loaded data's token, then increments the refresh counter so the load effect reads the calendar
 * again. The route order is a local list of ids that each successful load resets from the server.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCalendarData
import com.telmetix.app.data.ServiceCalendarEntry
import com.telmetix.app.data.serviceCalendarPath
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/*
 * The service calendar and route (path /servis/takvim, and the staff locations' calendar button): the states
 * its pieces share, the load, and the write they all go through. The list body is ServiceCalendarLazyContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceCalendarScreen(back: () -> Unit, route: ServiceCalendarRoute = ServiceCalendarRoute()) {
    // Without a session scope nothing is composed at all.
    val identity = ApiProvider.currentScope ?: return
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Computed once and kept by remember; LocalDate.toString gives the ISO form, for example
    // 2024-03-05. It is used whenever the route or filter carries no day.
    val today = remember { LocalDate.now(ZoneId.of("Europe/Istanbul")).toString() }
    // States keyed on identity and origin are rebuilt when the session scope or server changes, so
    // a new account starts from an empty filter, data and selection.
    val filter = remember(identity, origin) { mutableStateOf(route.copy(day = route.day ?: today)) }
    val date = remember(identity, origin) { mutableStateOf(route.day ?: today) }
    val mode = remember(identity, origin) { mutableStateOf(route.mode) }
    val person = remember(identity, origin) { mutableStateOf(route.personnel?.toString().orEmpty()) }
    // refresh, loading and saving are not keyed, so they survive a scope change. Incrementing
    // refresh is how a finished write asks for a reload.
    val refresh = remember { mutableIntStateOf(0) }
    val data = remember(identity, origin) { mutableStateOf<ServiceCalendarData?>(null) }
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val moduleMissing = remember(identity, origin) { mutableStateOf(false) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    val notice = remember(identity, origin) { mutableStateOf<String?>(null) }
    val ticket = remember(identity, origin) { mutableStateOf<Long?>(null) }
    val editor = remember(identity, origin) { mutableStateOf<CalendarEdit?>(null) }
    val selected = remember(identity, origin) { mutableStateOf<Long?>(null) }
    val routeOrder = remember(identity, origin) { mutableStateOf<List<Long>>(emptyList()) }
    val routeNote = remember(identity, origin) { mutableStateOf("") }
    val routeOperation = remember(identity, origin) { mutableStateOf(UUID.randomUUID().toString()) }
    // A change to any key cancels the running load and starts a new one.
    LaunchedEffect(identity, origin, filter.value, refresh.intValue) {
        loading.value = true
        try {
            val current = filter.value
            val loaded = ApiProvider.api.serviceCalendar(current.day ?: today, current.mode, current.personnel)
            data.value = loaded
            moduleMissing.value = false
            error.value = null
            // A successful load resets the route edit: the order comes back from the server, the
            // note is cleared, and a fresh operation id is made for the next reorder.
            routeOrder.value = loaded.route
            routeNote.value = ""
            routeOperation.value = UUID.randomUUID().toString()
        } catch (cancel: CancellationException) {
            // Rethrown so that a load cancelled by a newer one does not end up as an error
            // message.
            throw cancel
        } catch (failure: Throwable) {
            // A 404 is taken to mean the calendar module is absent. No error text is set, and the
            // list content is then disabled.
            moduleMissing.value = (failure as? HttpException)?.code() == 404
            // data is left as it was on failure, so the previously loaded calendar stays visible
            // under the error.
            if (!moduleMissing.value) error.value = userMessage(failure, "Servis takvimi yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // While a ticket id is set, its detail screen replaces the calendar and this composition
    // returns early; closing the detail clears the id.
    ticket.value?.let { id ->
        ServiceTicketDetailScreen(id, ApiProvider.currentPermissions) { ticket.value = null }
        return
    }
    // Back undoes one level at a time: it does nothing while saving, then closes the editor, then
    // clears the selection, and only then leaves the screen.
    val leave = {
        when {
            saving.value -> Unit
            editor.value != null -> editor.value = null
            selected.value != null -> selected.value = null
            else -> back()
        }
    }
    // The system back gesture and the Geri button share this lambda, so both follow the same
    // order.
    BackHandler(onBack = leave)
    Scaffold(topBar = {
        TopAppBar(
            title = { ServiceCalendarTitle(editor, selected)() },
            navigationIcon = { TextButton(onClick = leave, enabled = !saving.value) { Text("Geri") } },
            actions = { ServiceCalendarCloseButton(back, saving)() },
        )
    }) { inset ->
        val model = data.value
        // The selected row is looked up in the loaded rows on every composition, so it becomes
        // null if a reload no longer contains that id.
        LazyColumn(
            Modifier.padding(inset).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ServiceCalendarLazyContent(
                !moduleMissing.value && !saving.value, model?.rows?.find { it.id == selected.value }, editor.value, model,
                error, notice, ticket, editor, scope, data, loading, saving, identity, origin, selected, refresh,
                date, mode, person, filter, routeOrder, routeNote, routeOperation,
            ),
        )
        // The bar sits over the list and shows both during loads and during writes.
        if (loading.value || saving.value) LinearProgressIndicator(Modifier.padding(inset).fillMaxWidth())
    }
}

internal val calendarModes = listOf(CommercialChoice("day", "Gün"), CommercialChoice("month", "Ay"))

internal fun calendarField(key: String, label: String, kind: String) = CommercialField(key, label, kind, "", null, null)

internal fun calendarChoice(key: String, label: String, choices: List<CommercialChoice>) =
    CommercialField(key, label, "choice", "", choices, null)

/** Keys of the calendar's rows, unique across the days of the list. */
internal val ServiceCalendarEntry.calendarEntryKey: Any get() = "calendar-$id"
/**
 * Shown as the entry's code and customer name joined by a middle dot.
 */
internal val ServiceCalendarEntry.subject: String get() = "$code · $customerName"
internal val ServiceCalendarEntry.customer: String get() = customerName

/**
 * Clearing the notice first keeps an old success message from showing next to the newly selected
 * entry.
 */
internal fun serviceCalendarEntryClick(entry: ServiceCalendarEntry, selected: MutableState<Long?>, notice: MutableState<String?>) {
    notice.value = null
    selected.value = entry.id
}

/**
 * Draws a single entry by wrapping it in a one-item ServiceCalendarListItem and rendering index 0.
 */
@Composable
internal fun LazyItemScope.ServiceCalendarRow(row: ServiceCalendarEntry, enabled: Boolean, selected: MutableState<Long?>, notice: MutableState<String?>) =
    with(ServiceCalendarListItem(listOf(row), enabled, selected, notice)) { Content(0) }

@Composable
internal fun SecurityEmptyState(title: String, detail: String) = EmptyState(title, detail)

/** A day's header; in the month view it opens that day. */
@Composable
internal fun DayHeaderItem(
    enabled: Boolean,
    model: ServiceCalendarData,
    groups: Map<String?, List<ServiceCalendarEntry>>,
    day: String,
    mode: MutableState<String>,
    filter: MutableState<ServiceCalendarRoute>,
    refresh: MutableIntState,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A day missing from groups counts as 0 because of orEmpty.
        Text("$day · ${groups[day].orEmpty().size} kayıt", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        // The open-day button appears only when the loaded data is not already in day mode.
        if (model.mode != "day") {
            TextButton(DayFilterAction(day, model, mode, filter, refresh), enabled = enabled) { Text("Günü aç") }
        }
    }
}

/** One stop of the chosen person's route, moved up or down in the new order. */
@Composable
internal fun RouteOrderRows(model: ServiceCalendarData, routeOrder: MutableState<List<Long>>, index: Int, enabled: Boolean) {
    // index must be inside routeOrder. row is null when the id is not among the loaded rows, and
    // then the bare id is printed instead of the code.
    val id = routeOrder.value[index]
    val row = model.rows.find { it.id == id }
    fun move(to: Int) {
        // The move removes the item and inserts it at the target. Example: [7, 8, 9] with index 2
        // moved up gives removeAt(2) = 9, leaving [7, 8], then add(1, 9) gives [7, 9, 8].
        routeOrder.value = routeOrder.value.toMutableList().apply { add(to, removeAt(index)) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("${index + 1}. ${row?.code ?: id} · ${row?.customerName.orEmpty()}", Modifier.weight(1f))
        // The edge checks keep the target inside 0..lastIndex, so add never gets an out-of-range
        // position.
        TextButton({ move(index - 1) }, enabled = enabled && index > 0) { Text("Yukarı") }
        TextButton({ move(index + 1) }, enabled = enabled && index < routeOrder.value.lastIndex) { Text("Aşağı") }
    }
}

/** The plan, cancel and correction form of one calendar entry; it checks the fields and hands the write on. */
@Composable
internal fun CalendarEditor(
    model: ServiceCalendarData?,
    row: ServiceCalendarEntry,
    edit: CalendarEdit,
    enabled: Boolean,
    setError: (String) -> Unit,
    write: (String, JsonObject) -> Unit,
) {
    // Kept for as long as this editor stays composed, so repeated presses send the same
    // operationId.
    val operation = remember { UUID.randomUUID().toString() }
    val fields = when (edit) {
        CalendarEdit.Plan -> listOf(
            calendarField("day", "Tarih", "date"),
            calendarField("time", "Saat (SS:dd)", "text"),
            calendarChoice("personnelId", "Servis elemanı", model?.people.orEmpty()),
            calendarField("note", "Neden", "multiline"),
        )
        CalendarEdit.Cancel -> listOf(calendarField("note", "Neden", "multiline"))
        CalendarEdit.Correct -> listOf(
            calendarChoice("kind", "Servis türü", model?.kinds.orEmpty()),
            calendarField("description", "Talep / arıza", "multiline"),
            calendarField("contactPhone", "Telefon", "text"),
            calendarField("serviceAddress", "Müşteri adresi", "multiline"),
            calendarField("serialNumber", "Seri numarası", "text"),
            calendarField("note", "Düzeltme nedeni", "multiline"),
        )
    }
    // Prefilled from the row once, because remember has no key. All keys are filled whatever the
    // edit kind, and note always starts empty.
    val values = remember {
        mutableStateMapOf(
            "day" to row.date.orEmpty(), "time" to row.time.orEmpty(),
            "personnelId" to row.assignedPersonnelId?.toString().orEmpty(), "kind" to row.workKind.toString(),
            "description" to row.description, "contactPhone" to row.contactPhone.orEmpty(),
            "serviceAddress" to row.serviceAddress.orEmpty(), "serialNumber" to row.serialNumber.orEmpty(), "note" to "",
        )
    }
    Text("${row.code} · ${row.customerName}", style = MaterialTheme.typography.titleMedium)
    fields.forEach { field ->
        NativeCommercialField(field, values[field.key].orEmpty(), enabled) { values[field.key] = it }
    }
    Button(onClick = onClick@{
        // A plan needs a day. Otherwise the first message that problem returns for any shown field
        // is reported, and nothing is sent.
        val blankDay = if (edit == CalendarEdit.Plan && values["day"].isNullOrBlank()) "Tarih alanını doldurun." else null
        (blankDay ?: fields.firstNotNullOfOrNull { problem(it.key, it.label, values[it.key].orEmpty()) })?.let {
            setError(it)
            return@onClick
        }
        val payload = JsonObject().apply {
            // Only the fields of this edit kind are sent, each trimmed, together with the row's
            // version and the operation id.
            fields.forEach { addProperty(it.key, values[it.key].orEmpty().trim()) }
            addProperty("rowVersion", row.rowVersion)
            addProperty("operationId", operation)
        }
        // For row 42 with Cancel the path is "42/cancel"; writeServiceCalendar appends it to
        // serviceCalendarPath.
        write("${row.id}/${edit.name.lowercase()}", payload)
    }, enabled = enabled) { Text(edit.label) }
}

/** Sends one calendar change (plan, cancel, correct or reorder) with the loaded token, then reads the calendar again. */
internal fun writeServiceCalendar(
    scope: CoroutineScope,
    dataState: MutableState<ServiceCalendarData?>,
    loadingState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
    identity: MobileSessionScope,
    origin: String,
    errorState: MutableState<String?>,
    noticeState: MutableState<String?>,
    editorState: MutableState<CalendarEdit?>,
    selectedState: MutableState<Long?>,
    refreshState: MutableIntState,
    path: String,
    payload: JsonObject,
) {
    // Without loaded data there is no token, so nothing is sent. A write is also refused while
    // another write or a load is running, so only one request is in flight at a time.
    val model = dataState.value ?: return
    if (savingState.value || loadingState.value) return
    savingState.value = true
    errorState.value = null
    noticeState.value = null
    scope.launch {
        try {
            val result = ApiProvider.api.changeServiceCalendar("$serviceCalendarPath/$path", model.token, payload)
            // If the scope or server changed during the call, the result is dropped instead of
            // being written into states that belong to the old session.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                noticeState.value = result.message
                editorState.value = null
                selectedState.value = null
                // Incrementing the counter restarts the load effect in ServiceCalendarScreen,
                // which fetches a fresh token and rows.
                refreshState.intValue++
            }
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Throwable) {
            // On failure the editor and the selection stay open, so the same form can be sent
            // again.
            errorState.value = userMessage(failure, "Takvim işlemi tamamlanamadı.")
        } finally {
            // Cleared in every case, including cancellation, so the screen is never left stuck in
            // the saving state.
            savingState.value = false
        }
    }
}
