/*
 * Glue of the sales rep's overview on Home: today's route customers from the rep's field
 * data (SalesFieldStore, SalesCustomerPresentation), the customer sheet (SalesCustomerSection,
 * SalesCustomerSectionLambda) that starts and finishes a visit, and the visit workspace
 * (SalesVisitWorkspacePage) of the open visit. Visit commands are queued on the device and sent
 * at once unless the device works offline ("Veri gönder" sends what is left).
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.SalesCustomerPresentation
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiTextButton
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SalesFieldOverview(permissions: Set<String>, openCustomer: (Long) -> Unit = {}) {
    val scope = ApiProvider.currentScope ?: return
    if (MobileWorkspacePolicy.overview(ApiProvider.currentUserType, permissions) != MobileWorkspacePolicy.Overview.Sales) return
    val base = ApiProvider.baseURL
    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()
    val open = remember(scope, base) { mutableStateOf(false) }
    val reload = remember(scope, base) { mutableIntStateOf(0) }
    val selected = remember(scope, base) { mutableStateOf<JsonObject?>(null) }
    val workspace = remember(scope, base) { mutableStateOf<JsonObject?>(null) }
    val busy = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val restoreVisit = remember(scope, base) { mutableStateOf(true) }
    val showHistory = remember { mutableStateOf(false) }
    val showAssets = remember { mutableStateOf(false) }
    val showFinance = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val all = remember { mutableStateOf(false) }
    // The rep's own page open over the route: the van's stock ("stock"), the cash ("cash") or the personnel account ("ledger").
    val panel = remember(scope, base) { mutableStateOf("") }
    KobiTextButton(onClick = { open.value = true }, modifier = Modifier.testTag("sales.route.open")) { Text("Bugünkü rota") }
    SalesFieldCountOffer(base, scope, permissions, context, coroutine, busy, error)
    if (!open.value) error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    if (!open.value) return
    LaunchedEffect(scope, base) {
        if (MobileUsagePolicy.mode.value != MobileUsageMode.Offline) try {
            SalesFieldStore.refresh(base, scope)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            error.value = "Veriler alınamadı; cihaz kayıtları korundu."
        }
        reload.intValue++
    }
    // A visit's workspace opens or closes once its command is kept (restoreVisit is then off): the data and
    // commands are read again (offline the command is kept at once, with no send for busy to show).
    LaunchedEffect(workspace.value) { if (!restoreVisit.value) reload.intValue++ }
    val key = reload.intValue to busy.value
    val data = remember(key) { SalesFieldStore.snapshot(base, scope, permissions) } ?: JsonObject()
    val commands = remember(key) { SalesFieldStore.commands(base, scope) }
    val stock = remember(key) { loadStockResult(base, scope, permissions).getOrDefault(emptyList()) }
    val active = SalesFieldStore.activeVisit(data, commands)
    val customers = data.sRows("customers")
    // An open visit found at the start goes straight back into its workspace.
    if (restoreVisit.value && reload.intValue > 0) {
        restoreVisit.value = false
        active?.let { visit -> workspace.value = customers.firstOrNull { it.sId("id") == visit.sId("routeCustomerId") } }
    }
    val day = FieldDayStore.get().day(base, scope)
    val dayOpen = day != null && (day["endedAtUtc"] == null || day["endedAtUtc"].isJsonNull)
    SalesFieldPage("Bugünkü rota", { open.value = false }) {
        SalesSearch(query.value, { query.value = it }, "Müşteri ara", "sales.route.search")
        KobiTextButton(onClick = { all.value = !all.value }) { Text(if (all.value) "Yalnızca bugünkü rota" else "Tüm müşteriler") }
        val rows = SalesCustomerPresentation.rows(customers, data.sObject("route").sRows("stops"), all.value, query.value)
        if (customers.isEmpty()) Text("Müşteri bilgileri ve fiyatlar için Veri al işlemini yapın.")
        error.value?.takeIf { selected.value == null }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Column(Modifier.verticalScroll(rememberScrollState())) {
            rows.forEach { row ->
                val state = SalesCustomerPresentation.state(row.sId("id"), FieldDayStore.today(), data.sRows("history"), commands)
                SalesCustomerLink("${row.sText("customerName")} · ${state.label}") { error.value = null; selected.value = row }
            }
            KobiTextButton(onClick = { panel.value = "stock" }) { Text("Araç stoğu") }
            KobiTextButton(onClick = { panel.value = "cash" }) { Text("Nakit kasa") }
            KobiTextButton(onClick = { panel.value = "ledger" }) { Text("Personel cari") }
        }
    }
    when (panel.value) {
        "stock" -> SalesFieldPage("Araç stoğu", { panel.value = "" }, wrapContent = true) { SalesVehicleStockPanel(stock) }
        "cash" -> SalesFieldPage("Nakit kasa", { panel.value = "" }, wrapContent = true) { SalesCashPanel(remember(key) { loadCashOrEmpty(base, scope, permissions) }) }
        "ledger" -> SalesFieldPage("Personel cari", { panel.value = "" }, wrapContent = true) { SalesPersonnelLedgerPanel(data.sObject("account"), data.sRows("personnelLedger")) }
    }
    selected.value?.let { customer ->
        val current = active != null && active.sId("routeCustomerId") == customer.sId("id")
        val profile = data.sObject("visitWorkspace").sRows("customers").firstOrNull { it.sId("customerId") == customer.sId("customerId") }
        val visitHint = when {
            current -> null
            !dayOpen -> "Önce güne başlayın."
            active != null -> "Önce açık müşteri ziyaretini bitirin."
            else -> null
        }
        val history = data.sRows("history").filter { it.sId("routeCustomerId") == customer.sId("id") }
        SalesFieldPage(customer.sText("customerName"), { selected.value = null }, wrapContent = true) {
            SalesCustomerSection(
                profile?.sRows("assets").orEmpty(), profile, showAssets, showFinance, permissions, openCustomer, customer.sId("customerId"), customer,
                listOfNotNull("#" + customer.sId("customerId"), SalesCustomerPresentation.code(customer)).joinToString(" · "),
                if (customer.sId("paymentMode") == 1L) "Peşin" else "Açık hesap",
                profile?.sText("paymentTermDays")?.takeIf { it.isNotBlank() }?.let { "$it gün" }.orEmpty(),
                profile?.sText("creditLimitTry")?.takeIf { it.isNotBlank() }?.let { sfMoney(it.toBigDecimal()) } ?: "Limitsiz",
            )
            if (current) KobiTextButton(onClick = VisitToggleAction(true, customer, selected, workspace, coroutine, busy, base, scope, context, permissions, active, note, error, restoreVisit)) {
                VisitButtonLabel(true).run { Content() }
            }
            SalesCustomerSectionLambda(current, visitHint, showHistory, note, busy, customer, selected, workspace, coroutine, base, scope, context, permissions, active ?: JsonObject(), error, restoreVisit, history).invoke(this)
        }
        if (showFinance.value) SalesCustomerFinancePage(customer, data, commands) { showFinance.value = false }
    }
    workspace.value?.let { customer ->
        val current = active != null && active.sId("routeCustomerId") == customer.sId("id")
        SalesVisitWorkspacePage(
            customer, data, stock, commands, permissions, busy.value, current,
            // A saved document is sent at once, as the visit's start and finish are, and the documents then show the receipt.
            back = { workspace.value = null }, changed = { reload.intValue++; coroutine.launch { salesFieldSend(base, scope, error); FieldDayStore.revision.value++; reload.intValue++ } },
            finish = { text ->
                note.value = text
                salesFieldOverviewVisit(coroutine, busy, base, scope, context, permissions, active, note, error, selected, restoreVisit, workspace, customer, true)
            },
            cancel = { reason -> salesFieldOverviewCancel(coroutine, busy, base, scope, active, reason, error, workspace, customer) },
        )
    }
}

/** The customer sheet's one button: it finishes the current visit with the note, or starts one. */
internal fun salesFieldOverviewToggleVisit(
    current: Boolean, customer: JsonObject, selected: MutableState<JsonObject?>, workspace: MutableState<JsonObject?>,
    coroutine: CoroutineScope, busy: MutableState<Boolean>, base: String, scope: MobileSessionScope, context: Context,
    permissions: Set<String>, active: JsonObject, note: MutableState<String>, error: MutableState<String?>, restoreVisit: MutableState<Boolean>,
) = salesFieldOverviewVisit(coroutine, busy, base, scope, context, permissions, active.takeIf { it.size() > 0 }, note, error, selected, restoreVisit, workspace, customer, current)

/**
 * Queues the start (or, with finish, the end) of a visit at this customer during the open field
 * day, then sends the queue unless the device works offline; a send that fails leaves the command
 * for "Veri gönder".
 */
internal fun salesFieldOverviewVisit(
    coroutine: CoroutineScope, busy: MutableState<Boolean>, base: String, scope: MobileSessionScope, context: Context,
    permissions: Set<String>, active: JsonObject?, note: MutableState<String>, error: MutableState<String?>,
    selected: MutableState<JsonObject?>, restoreVisit: MutableState<Boolean>, workspace: MutableState<JsonObject?>,
    customer: JsonObject, finish: Boolean,
) {
    coroutine.launch {
        busy.value = true
        error.value = null
        try {
            val day = FieldDayStore.get().day(base, scope)
            check(day != null && (day["endedAtUtc"] == null || day["endedAtUtc"].isJsonNull)) { "Önce güne başlayın." }
            val body = JsonObject().apply {
                addProperty("operationId", UUID.randomUUID().toString())
                add("dayStartOperationId", day["startOperationId"])
                add("routeCustomerId", customer["id"])
                add("customerId", customer["customerId"])
                addProperty("atUtc", Instant.now().toString())
            }
            if (finish) {
                val visit = checkNotNull(active?.takeIf { it.sId("routeCustomerId") == customer.sId("id") }) { "Bu müşterinin ziyareti açık değil." }
                body.add("visitStartOperationId", visit["startOperationId"])
                body.addProperty("note", note.value.trim())
                SalesFieldStore.enqueue(base, scope, "finish", body)
                note.value = ""
                workspace.value = null
                selected.value = null
            } else {
                check(active == null) { "Önce açık müşteri ziyaretini bitirin." }
                SalesFieldStore.enqueue(base, scope, "start", body)
                selected.value = null
                workspace.value = customer
            }
            restoreVisit.value = false
            salesFieldSend(base, scope, error)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            error.value = e.message
        } finally {
            busy.value = false
        }
    }
}

/** Cancels the open visit with the chosen reason. */
internal fun salesFieldOverviewCancel(
    coroutine: CoroutineScope, busy: MutableState<Boolean>, base: String, scope: MobileSessionScope, active: JsonObject?,
    reason: String, error: MutableState<String?>, workspace: MutableState<JsonObject?>, customer: JsonObject,
) {
    coroutine.launch {
        busy.value = true
        try {
            val visit = checkNotNull(active?.takeIf { it.sId("routeCustomerId") == customer.sId("id") }) { "Bu müşterinin ziyareti açık değil." }
            SalesFieldStore.enqueue(base, scope, "cancel", JsonObject().apply {
                addProperty("operationId", UUID.randomUUID().toString())
                add("visitStartOperationId", visit["startOperationId"])
                add("routeCustomerId", customer["id"])
                add("customerId", customer["customerId"])
                addProperty("reason", reason)
                addProperty("atUtc", Instant.now().toString())
            })
            workspace.value = null
            salesFieldSend(base, scope, error)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            error.value = e.message
        } finally {
            busy.value = false
        }
    }
}

// Sends the queued visit commands unless the device works offline; what the server refuses shows
// its message, a lost connection leaves the queue for "Veri gönder".
private suspend fun salesFieldSend(base: String, scope: MobileSessionScope, error: MutableState<String?>) {
    if (MobileUsagePolicy.mode.value == MobileUsageMode.Offline) return
    try {
        SalesFieldStore.flush(base, scope, includeCounts = false)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        if (e is IllegalStateException) error.value = e.message
    }
}

internal fun JsonObject.surveyStage(): Long = surveyStage(this)

internal fun JsonObject.surveyAnswered(data: JsonObject, commands: List<JsonObject>, visit: String): Boolean =
    surveyAnswered(this, data, commands, visit)

// The return page's quantity card: the line, what may be returned, and the quantity typed for it.
@Composable
internal fun SalesNumericCard(title: String, detail: String, value: String, precision: Int, change: (String) -> Unit, footer: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Text(detail, style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(
            value, { typed -> if (typed.isBlank() || SalesVisitPresentation.number(typed, precision) != null) change(typed) },
            Modifier.fillMaxWidth(), label = { Text("Miktar") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        footer()
    }
}

@Composable
internal fun SalesSelectionBlock() = HorizontalDivider()

/** A quantity shown with the unit's decimals; text that is no number is shown as it is. */
internal fun sfNumber(value: String, precision: Int): String =
    value.toBigDecimalOrNull()?.setScale(precision.coerceAtLeast(0), RoundingMode.HALF_UP)?.toPlainString() ?: value

internal fun BigDecimal.string(): String = toPlainString()

internal fun BigDecimal?.sv(): BigDecimal = this ?: BigDecimal.ZERO

/** Keeps the digits and one decimal separator (a comma is read as a point) and two decimals. */
internal fun normalizedSalesAmount(text: String): String {
    val plain = text.replace(',', '.').filter { it.isDigit() || it == '.' }
    val point = plain.indexOf('.')
    return if (point < 0) plain else plain.substring(0, point + 1) + plain.substring(point + 1).replace(".", "").take(2)
}

@Composable
internal fun StateChip(label: String) = SuggestionChip(onClick = {}, label = { Text(label) })

internal fun MobileUsagePolicy.allowsWrites(mode: MobileUsageMode): Boolean = mode != MobileUsageMode.Offline

/** The body of a visit document's cancellation on the server. */
internal fun SalesVisitDocumentCancelRequest(together: Boolean): JsonObject = JsonObject().apply { addProperty("cancelLinked", together) }

/** The time of the newest of the balances a refund was computed from. */
internal object SalesVisitBasis {
    fun updatedAt(vararg rows: JsonObject): JsonElement =
        rows.mapNotNull { it["updatedAtUtc"]?.takeIf { value -> value.isJsonPrimitive } }.maxByOrNull { it.asString } ?: JsonNull.INSTANCE
}

internal fun MobileSessionScope.salesLaunch(block: MobileSessionScope.() -> Unit) = block()

/**
 * Queues a cash refund against this return for the open visit; flush sends it (the server checks
 * the limits named in the confirmation again). The return's operation id travels as
 * returnOperationId, the refund gets its own.
 */
internal fun JsonObject.sWriteCommand(
    kind: String, confirmation: String, path: String, body: JsonObject, approvalField: String, approvalUrl: () -> String,
    error: (String?) -> Unit, done: () -> Unit,
) {
    try {
        val scope = checkNotNull(ApiProvider.currentScope)
        val base = ApiProvider.baseURL
        val visit = SalesFieldStore.activeVisit(base, scope, emptySet())
        val command = body.deepCopy().apply {
            add("returnOperationId", remove("operationId") ?: JsonNull.INSTANCE)
            addProperty("operationId", UUID.randomUUID().toString())
            add("customerId", this@sWriteCommand["customerId"] ?: visit?.get("customerId") ?: JsonNull.INSTANCE)
            visit?.get("routeCustomerId")?.let { add("routeCustomerId", it) }
            addProperty("date", FieldDayStore.today())
            addProperty("atUtc", Instant.now().toString())
        }
        SalesFieldStore.enqueue(base, scope, kind, command, refundVisitKey = visit?.sText("startOperationId"))
        done()
    } catch (e: Exception) {
        error(e.message)
    }
}

/**
 * The "Durum" check's report: with print set, the document is printed with the values the page
 * shows; otherwise nothing more is done than the fetch the caller already made.
 */
internal fun postReport(
    context: Context, scope: MobileSessionScope?, base: String, document: VisitDocument, customer: JsonObject, number: String,
    status: String, total: BigDecimal, lines: List<JsonObject>, posted: JsonObject?, print: Boolean,
) {
    if (!print) return
    SalesVisitDocumentPrintAction(context, document, scope, CoroutineScope(kotlinx.coroutines.Dispatchers.Main), customer, number, status, total, lines,
        mutableStateOf(posted), base, document.operation, mutableStateOf(null))()
}
