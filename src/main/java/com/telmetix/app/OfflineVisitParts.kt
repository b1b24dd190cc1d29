package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// The offline service visit's glue (OfflineVisitScreen.kt and its pieces): the screen's save and
// background action over its state holders, its step buttons and signature strokes, the visit's
// reason dialog, the ticket's information grid and the offline business form with its record choice and fields.

/** Saves the draft on the device; bumping the revision makes its in-place edits show. */
internal fun offlineVisitScreenPersist(identity: MobileSessionScope?, base: String, draftState: MutableState<JsonObject?>, revisionState: MutableIntState) {
    OfflineVisitWorkflow.save(base, checkNotNull(identity), checkNotNull(draftState.value))
    revisionState.intValue++
}

/** Runs a change in the background; on failure the stored draft is reloaded and the error shown. */
internal fun offlineVisitScreenAction(
    permissions: Set<String>,
    coroutine: CoroutineScope,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
    identity: MobileSessionScope?,
    base: String,
    ticket: Long,
    draftState: MutableState<JsonObject?>,
    stepState: MutableIntState,
    requiresDay: Boolean = true,
    work: suspend () -> Unit,
) {
    // This is checked before busy is set, so a refused change leaves the screen idle and shows
    // the read-only message.
    if (requiresDay && !serviceChangesAllowedNow(permissions)) {
        errorState.value = "Servis fişleri salt okunur. Değişiklik yapmak için güne başlayın."
        return
    }
    busyState.value = true
    errorState.value = null
    coroutine.launch {
        try {
            work()
        } catch (exception: Exception) {
            // TimeoutCancellationException is a subclass of CancellationException. A real
            // cancellation, such as the screen leaving composition, is rethrown so the
            // coroutine stops. A timeout is kept and reported as a location failure.
            if (exception is CancellationException && exception !is TimeoutCancellationException) throw exception
            // The block may have changed the draft in place before it failed. Reloading from
            // storage drops those unsaved edits, and the step is resynced so the screen
            // matches what was really stored.
            draftState.value = identity?.let { OfflineVisitWorkflow.find(base, it, ticket) }
            stepState.intValue = draftState.value?.get("step")?.asInt ?: 0
            errorState.value = if (exception is TimeoutCancellationException) {
                "Güncel konum alınamadı. Konum hizmetini kontrol edip yeniden deneyin."
            } else {
                // The server's refusal, or the check's own text; else this.
                exception.userMessage("Kayıt saklanamadı; cihaz verilerini silmeyin.")
            }
        } finally {
            busyState.value = false
        }
    }
}

/** One step back; the step is stored so that reopening the visit resumes there. */
internal fun offlineVisitScreenStepAction(
    offlineVisitScreenStep: MutableIntState,
    offlineVisitScreenDraft: MutableState<JsonObject?>,
    identity: MobileSessionScope?,
    base: String,
    offlineVisitScreenRevision: MutableIntState,
): () -> Unit = {
    offlineVisitScreenStep.intValue -= 1
    offlineVisitScreenDraft.value!!.addProperty("step", offlineVisitScreenStep.intValue)
    offlineVisitScreenPersist(identity, base, offlineVisitScreenDraft, offlineVisitScreenRevision)
}

/** Sends the visit closed on the device, then leaves. */
internal fun offlineVisitScreenCommandAction(
    base: String,
    identity: MobileSessionScope?,
    ticket: Long,
    back: () -> Unit,
    offlineVisitScreenDraft: MutableState<JsonObject?>,
    permissions: Set<String>,
    coroutine: CoroutineScope,
    offlineVisitScreenError: MutableState<String?>,
    offlineVisitScreenBusy: MutableState<Boolean>,
    offlineVisitScreenStep: MutableIntState,
): () -> Unit = {
    offlineVisitScreenAction(permissions, coroutine, offlineVisitScreenError, offlineVisitScreenBusy, identity, base, ticket, offlineVisitScreenDraft, offlineVisitScreenStep, requiresDay = false) {
        OfflineVisitWorkflow.flush(base, checkNotNull(identity))
        back()
    }
}

/**
 * The next step. Leaving the work step records the work note; leaving the approval step without an
 * SMS receipt records the customer's drawn signature, which needs the confirmation.
 */
internal fun offlineVisitScreenAdvanceAction(
    ticket: Long,
    offlineVisitScreenStep: MutableIntState,
    offlineVisitScreenDraft: MutableState<JsonObject?>,
    offlineVisitScreenWork: MutableState<String>,
    offlineVisitScreenStrokes: MutableState<List<List<Offset>>>,
    offlineVisitScreenConfirmed: MutableState<Boolean>,
    approvalMode: MutableState<String>,
    offlineVisitScreenLine: MutableState<List<Offset>>,
    offlineVisitScreenSigner: MutableState<String>,
    identity: MobileSessionScope?,
    base: String,
    offlineVisitScreenRevision: MutableIntState,
    permissions: Set<String>,
    coroutine: CoroutineScope,
    offlineVisitScreenError: MutableState<String?>,
    offlineVisitScreenBusy: MutableState<Boolean>,
): () -> Unit = {
    offlineVisitScreenAction(permissions, coroutine, offlineVisitScreenError, offlineVisitScreenBusy, identity, base, ticket, offlineVisitScreenDraft, offlineVisitScreenStep) {
        val draft = checkNotNull(offlineVisitScreenDraft.value)
        when (offlineVisitScreenStep.intValue) {
            2 -> OfflineVisitWorkflow.work(draft, offlineVisitScreenWork.value)
            4 -> if (!draft.has("customerApprovalReceipt")) {
                check(approvalMode.value == "offline" && offlineVisitScreenConfirmed.value) { "Yapılan iş, müşteri adı ve imza gerekli." }
                offlineVisitScreenLine.value = emptyList()
                val strokes = offlineVisitScreenStrokes.value.map { stroke -> stroke.map { mapOf("x" to it.x, "y" to it.y) } }
                OfflineVisitWorkflow.signature(draft, offlineVisitScreenSigner.value, Gson().toJsonTree(strokes).asJsonArray)
            }
        }
        offlineVisitScreenStep.intValue += 1
        draft.addProperty("step", offlineVisitScreenStep.intValue)
        offlineVisitScreenPersist(identity, base, offlineVisitScreenDraft, offlineVisitScreenRevision)
    }
}

/** A new stroke of the signature starts; what the customer confirmed no longer holds. */
internal fun offlineVisitStrokeStart(line: MutableState<List<Offset>>, confirmed: MutableState<Boolean>): (Offset) -> Unit = {
    line.value = emptyList()
    confirmed.value = false
}

/** A stroke starts (below 16 strokes) at its first point, normalized to the pad like the rest. */
internal class SignatureDragStart(
    private val pad: PointerInputScope,
    private val strokes: MutableState<List<List<Offset>>>,
    private val current: MutableState<List<Offset>>,
    private val confirmed: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(start: Offset) {
        if (strokes.value.size < 16) current.value = listOf(Offset((start.x / pad.size.width).coerceIn(0f, 1f), (start.y / pad.size.height).coerceIn(0f, 1f)))
        confirmed.value = false
    }
}

/** A stroke of at least two points is kept. */
internal class SignatureDragEnd(private val current: MutableState<List<Offset>>, private val strokes: MutableState<List<List<Offset>>>) : () -> Unit {
    override fun invoke() {
        if (current.value.size > 1) strokes.value = strokes.value + listOf(current.value)
        current.value = emptyList()
    }
}

/** The ticket's facts, a label over each value ("—" when missing). */
@Composable
fun VisitInformationGrid(rows: List<Pair<String, String?>>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        rows.forEach { (label, value) ->
            Column {
                Text(label, style = MaterialTheme.typography.labelMedium, color = Muted)
                Text(value?.takeIf { it.isNotBlank() } ?: "—", fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * The reason that cancels or reschedules a visit (mode "cancel" or "reschedule"), picked from the
 * defined reasons; a reschedule also takes the new day and time (Türkiye saati). SaveVisitAction
 * saves it, on the device through saveOffline when given.
 */
@Composable
fun ServiceVisitReasonDialog(
    ticket: Long,
    visit: JsonObject?,
    ticketVersion: String?,
    mode: String,
    dismiss: () -> Unit,
    completed: () -> Unit,
    options: List<String>,
    saveOffline: ((String, String?) -> Unit)?,
) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf("") }
    val day = remember { mutableStateOf(LocalDate.now(ZoneId.of("Europe/Istanbul")).plusDays(1)) }
    val time = remember { mutableStateOf(LocalTime.of(10, 0)) }
    val dayText = remember { mutableStateOf(day.value.toString()) }
    val timeText = remember { mutableStateOf(time.value.toString()) }
    val operation = remember { UUID.randomUUID().toString() }
    val reschedule = mode == "reschedule"
    AppAlertDialog(
        dismiss,
        confirmButton = {
            KobiButton(
                SaveVisitAction(scope, busy, error, ApiProvider.currentScope, saveOffline, reschedule, completed, visit, operation, ticketVersion, ticket, selected, day, time),
                enabled = !busy.value && selected.value.isNotEmpty(),
            ) { Text(if (reschedule) "Ertele" else "İptal et") }
        },
        dismissButton = { KobiTextButton(dismiss) { Text("Vazgeç") } },
        title = { Text(if (reschedule) "Ziyaret erteleme nedeni" else "Ziyaret iptal nedeni") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                if (options.isEmpty()) Text("Tanımlı neden yok. Bağlantı varken veri alın.")
                options.forEach { reason ->
                    Row(Modifier.fillMaxWidth().clickable { selected.value = reason }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected.value == reason, { selected.value = reason })
                        Text(reason)
                    }
                }
                if (reschedule) {
                    // The typed day and time count once they read as yyyy-aa-gg and ss:dd.
                    OutlinedTextField(dayText.value, { dayText.value = it; runCatching { LocalDate.parse(it.trim()) }.getOrNull()?.let { value -> day.value = value } }, label = { Text("Yeni gün") }, singleLine = true)
                    OutlinedTextField(timeText.value, { timeText.value = it; runCatching { LocalTime.parse(it.trim()) }.getOrNull()?.let { value -> time.value = value } }, label = { Text("Yeni saat") }, singleLine = true)
                    Text("Yeni saat: ${day.value} ${time.value} · Türkiye saati", style = MaterialTheme.typography.bodySmall)
                }
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

/** A record's name in the offline business package's choice lists. */
internal fun businessLabel(row: JsonObject): String =
    listOf("code", "name", "text", "title").mapNotNull { key -> row.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } }
        .distinct().joinToString(" · ").ifBlank { "#" + (row.get("id")?.takeIf { it.isJsonPrimitive }?.asString ?: "") }

/** A record picked from a package's list, searched by its name. */
@Composable
fun OfflineBusinessChoice(label: String, rows: List<JsonObject>, selected: Long?, change: (Long) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val current = rows.firstOrNull { it.get("id")?.asLong == selected }
    KobiOutlinedButton({ expanded.value = true }, Modifier.fillMaxWidth()) { Text("$label · " + (current?.let(::businessLabel) ?: "Seçin")) }
    if (expanded.value) AppAlertDialog(
        { expanded.value = false },
        confirmButton = {},
        dismissButton = { KobiTextButton({ expanded.value = false }) { Text("Vazgeç") } },
        title = { Text(label) },
        text = {
            Column {
                OutlinedTextField(query.value, OfflineBusinessChoiceQueryChange(query), Modifier.fillMaxWidth(), label = { Text("Ara") }, singleLine = true)
                LazyColumn(Modifier.heightIn(max = 360.dp)) { OfflineBusinessChoiceItems(rows, query, change, expanded)(this) }
            }
        },
    )
}

/**
 * A record of one of the package's kinds (such as "service-parts.create"), kept on the device:
 * its record when it changes an existing one, its fields, and the save that checks them.
 */
@Composable
fun OfflineBusinessForm(packet: JsonObject, kind: JsonObject, ticket: Long?, close: () -> Unit, save: (JsonObject, Long?) -> Unit) {
    val fields = kind.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty()
    val existing = kind.get("existing")?.asBoolean == true
    val body = remember(kind) { mutableStateOf(JsonObject()) }
    val resource = remember(kind) { mutableStateOf<Long?>(null) }
    val saved = remember(kind) { mutableStateOf(false) }
    val focusKey = remember(kind) { mutableStateOf<String?>(null) }
    val attempt = remember(kind) { mutableStateOf(0) }
    val error = remember(kind) { mutableStateOf<String?>(null) }
    val operation = remember(kind) { UUID.randomUUID().toString() }
    AppAlertDialog(
        close,
        confirmButton = { KobiButton(OfflineBusinessFormSubmit(fields, existing, packet, kind, ticket, save, saved, body, resource, focusKey, attempt, error, operation)) { Text("Kaydet") } },
        dismissButton = { KobiTextButton(close) { Text("Vazgeç") } },
        title = { Text(kind.get("label")?.takeIf { it.isJsonPrimitive }?.asString ?: "Kayıt") },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (existing) OfflineBusinessFormEntryChoice(packet, kind, resource, body)()
                BusinessFields(fields, body.value, OfflineBusinessFormBodyChange(body), packet, focusKey.value)
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}

/**
 * The fields of a kept record (or of one of its list's rows): a list field (such as lines) shows its rows, 20 a page,
 * each with the list's own fields, and adds one; a boolean is toggled; other plain values are typed.
 */
@Composable
internal fun BusinessFields(fields: List<JsonObject>, value: JsonObject, change: (JsonObject) -> Unit, packet: JsonObject, focusKey: String?) {
    fields.filter { value.get(it.get("key").asString)?.isJsonPrimitive != false || it.get("type")?.asString == "lines" }.forEach { field ->
        val key = field.get("key").asString
        val label = field.get("label")?.asString ?: key
        when (field.get("type")?.asString) {
            "lines" -> {
                val rows = value.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
                val page = remember { mutableStateOf(0) }
                Text(label, fontWeight = FontWeight.Medium)
                (page.value * 20 until minOf(rows.size(), page.value * 20 + 20)).forEach { index ->
                    Text("${index + 1}. satır", style = MaterialTheme.typography.labelMedium, color = Muted)
                    val rowFields = field.getAsJsonArray("fields").map { it.asJsonObject }
                    BusinessFields(rowFields, rows[index].asJsonObject, { row -> putValue(change, value, key, false, packet, rows.deepCopy().apply { set(index, row) }) }, packet, null)
                }
                KobiOutlinedButton(BusinessFieldsAddRow(rows, page, change, value, key, false, packet), Modifier.fillMaxWidth()) { BusinessFieldsAddButtonLabel(key).invoke(this) }
            }
            "bool" -> Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.weight(1f))
                KobiToggle(value.get(key)?.asBoolean == true, BusinessFieldsToggleChange(change, value, key, false, packet))
            }
            else -> OutlinedTextField(
                value.get(key)?.asString.orEmpty(),
                BusinessFieldsTextChange(change, value, key, false, packet),
                Modifier.fillMaxWidth().padding(top = 2.dp),
                label = { Text(label) },
                isError = focusKey == key,
                singleLine = true,
            )
        }
    }
}

/**
 * Loads the server's comparison of a record kept on the device with the stored one. A record the
 * server already settled or accepted leaves nothing to decide, so the review closes; otherwise the
 * device's replacement is prepared beside it.
 */
internal suspend fun loadReview(
    base: String,
    scope: MobileSessionScope,
    operation: String,
    close: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    review: MutableState<JsonObject?>,
    replacement: MutableState<JsonObject?>,
    command: JsonObject,
) {
    busy.value = true
    error.value = null
    try {
        val latest = com.telmetix.app.data.OfflineBusiness.review(base, scope, operation)
        if (latest.has("resolution") || latest.has("id")) close()
        else {
            review.value = latest
            replacement.value = com.telmetix.app.data.OfflineBusiness.replacement(command, latest)
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        error.value = userMessage(exception, "Karşılaştırma alınamadı; yeniden deneyin.")
    } finally {
        busy.value = false
    }
}
