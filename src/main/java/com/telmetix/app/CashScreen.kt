/*
 * Cash management screen: CashScreen keeps all of the screen's state and reloads the cash
 * dashboard whenever the register, dates or refresh counter change. CashScreenListContent builds
 * the list body from the LazyItemScope pieces below, and the flags it is given decide which
 * buttons show. Those buttons only set state (create, mutation, operation, reportId,
 * cashierReviews), and the screen then opens the matching dialog or screen. Each dialog's success
 * path calls done, which closes every dialog and bumps refresh, so the data reloads.
 * CashOperationDialog gathers the transfer or day-end form and hands the request to
 * CashCommandSend.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.time.LocalDate
import java.util.concurrent.CancellationException

/**
 * Cash management: the registers, then one register's day (or range) of movements and
 * closings, with the create, edit, delete, money in/out, transfer, reverse and day-end actions the
 * user's permissions allow.
 */
@Composable
fun CashScreen(close: () -> Unit, registerId: Long? = null, from: String? = null, to: String? = null, closing: Boolean = false) {
    // Each permission name below is checked on every composition and gates one group of buttons in
    // the list content.
    val permissions = ApiProvider.currentPermissions
    // This counter is only a reload trigger: incrementing it from "Yenile" or done changes a
    // LaunchedEffect key and restarts the load even when nothing else changed.
    val refresh = remember { mutableStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    // The chosen register and day are saveable so they survive recreation; the range flags and end
    // date use plain remember.
    val selected = rememberSaveable { mutableStateOf(registerId) }
    // In range mode date is the range start and until is the end; otherwise date is a single day
    // that is sent as both ends.
    val range = from != null || to != null
    val hasFrom = remember { mutableStateOf(from != null) }
    val date = rememberSaveable { mutableStateOf(from ?: LocalDate.now().toString()) }
    val hasTo = remember { mutableStateOf(to != null) }
    val until = remember { mutableStateOf(to.orEmpty()) }
    val error = remember { mutableStateOf<String?>(null) }
    val data = remember { mutableStateOf<JsonObject?>(null) }
    val create = remember { mutableStateOf(false) }
    // Opening with closing = true shows the day-end dialog at once, over the selected register.
    val operation = remember { mutableStateOf(if (closing) "closing" else null) }
    val cashierReviews = remember { mutableStateOf(false) }
    // This holds the kind of change and the record id, for example "delete" to 7; while it is
    // non-null CashMutationDialog stays open.
    val mutation = remember { mutableStateOf<Pair<String, Long>?>(null) }
    val reportId = remember { mutableStateOf<Long?>(null) }
    // Any key change cancels the running load and starts a new one, so only the latest filters
    // fill data.
    LaunchedEffect(refresh.value, selected.value, date.value, until.value, hasFrom.value, hasTo.value) {
        loading.value = true
        try {
            // Outside range mode both dates are date. In range mode the start is null when hasFrom
            // is off, and the end is until only if hasTo is on and until is not blank; otherwise
            // the end is null.
            data.value = ApiProvider.api.cashDashboard(
                selected.value,
                date.value.takeIf { !range || hasFrom.value },
                (if (range) until.value.takeIf { hasTo.value && it.isNotBlank() } else date.value),
            )
            // A successful load clears an earlier error, and the previous data stays until new
            // data arrives.
            error.value = null
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so that a load cut off by a newer key ends quietly instead
            // of showing an error.
            throw exception
        } catch (exception: Exception) {
            // On failure the old data stays in place and the banner shows the error text, with
            // this fallback message.
            error.value = userMessage(exception, "Kasa bilgileri yüklenemedi.")
        } finally {
            // This runs on success, failure and cancellation alike, so the loading flag never
            // stays set.
            loading.value = false
        }
    }
    // The list is empty before the first load and when the response has no "registers" array.
    val registers = data.value?.let { array(it, "registers") }.orEmpty()
    // This is null while the register list shows, and also when the selected id is not among the
    // loaded registers.
    val current = registers.firstOrNull { long(it, "id") == selected.value }
    val done: () -> Unit = { create.value = false; operation.value = null; mutation.value = null; refresh.value++ }
    // The cashier review screen replaces the whole screen; return skips the scaffold and every
    // dialog until it closes.
    if (cashierReviews.value) {
        CashierClosingReviewScreen(null) { cashierReviews.value = false }
        return
    }
    // "Gün sonu raporu": the closing's print route.
    reportId.value?.let { id ->
        businessPrintRoute("/kasa-yonetimi/gun-sonu/$id/yazdir", emptyMap())?.let { NativeBusinessPrintScreen(it) { reportId.value = null }; return }
    }
    // A register picked inside the screen goes back to the register list, but a screen opened with
    // registerId closes instead.
    BackHandler { if (selected.value != null && registerId == null) selected.value = null else close() }
    // The top bar's back arrow follows the same rule as the system back. The title is the
    // register's name, or "Kasa Yönetimi" while none is shown.
    Scaffold(topBar = { PremiumTopBar(current?.let { text(it, "name") } ?: "Kasa Yönetimi") { if (selected.value != null && registerId == null) selected.value = null else close() } }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("cash"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // CashScreenListContent returns an item builder, which is applied to this list scope.
            // The currency falls back to "TRY" when the register has no currency code or a blank
            // one.
            CashScreenListContent(
                current, refresh, loading, selected, range, hasFrom, date, hasTo, until, error, data,
                "Finance.Cash.Close" in permissions, registers, "Finance.Cash.Record" in permissions,
                "Finance.Cash.CreateRegister" in permissions, "Finance.Cash.Transfer" in permissions, create, operation,
                cashierReviews, "Finance.Cash.DeleteRegister" in permissions, mutation,
                current?.let { text(it, "currencyCode") }?.ifBlank { null } ?: "TRY", "Finance.Cash.Reverse" in permissions, reportId,
            )(this)
        }
    }
    // Cancelling only hides the dialog, while done also reloads the registers.
    if (create.value) CashRegisterDialog({ create.value = false }, done)
    // After a delete, the register no longer exists, so selection is cleared before done reloads
    // the list.
    mutation.value?.let { (kind, id) -> CashMutationDialog(kind, id, { mutation.value = null }) { if (kind == "delete") selected.value = null; done() } }
    // Money in and out need a selected register, or nothing opens. Transfer and day-end share one
    // dialog, which gets the current day as its date.
    when (val chosen = operation.value) {
        "in", "out" -> selected.value?.let { NativeCashEntryDestination(it, chosen == "in", done) }
        "transfer", "closing" -> CashOperationDialog(chosen == "closing", date.value, selected.value, registers, { operation.value = null }, done)
    }
}

/** The transfer or day-end form over the active registers of the source's currency. */
@Composable
internal fun CashOperationDialog(isClosing: Boolean, date: String, initialSource: Long?, registers: List<JsonObject>, dismiss: () -> Unit, done: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    // Zero matches no register, so with no initial source sourceRow stays null until one is
    // picked.
    val source = remember { mutableStateOf(initialSource ?: 0L) }
    val target = remember { mutableStateOf(0L) }
    val amount = remember { mutableStateOf("") }
    val retained = remember { mutableStateOf("0") }
    val note = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // A register without an "isActive" field counts as active.
    val active = registers.filter { bool(it, "isActive", true) }
    val sourceRow = active.firstOrNull { long(it, "id") == source.value }
    // The currency is empty until a source register is found.
    val currency = sourceRow?.let { text(it, "currencyCode") }.orEmpty()
    // Targets are the other active registers with the source's currency; for example, a TRY source
    // offers only other active TRY registers.
    val targets = active.filter { long(it, "id") != source.value && text(it, "currencyCode") == currency }
    // The send lambda picks the day-end or transfer call from isClosing; the key and body come
    // from CashCommandSend.
    CashCommandSend(saving, pending, error, if (isClosing) "Gün sonu kaydedilemedi." else "Transfer kaydedilemedi.", done) { key, body ->
        if (isClosing) ApiProvider.api.closeCashDay(key, body) else ApiProvider.api.createCashTransfer(key, body)
    }
    // Dismissing is ignored while a save runs, so the dialog cannot close in the middle of a
    // request.
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card { CashOperationDialogContent(isClosing, date, initialSource, active, sourceRow, currency, targets, dismiss, error, pending, source, target, amount, retained, note, saving)() }
    }
}

@Composable
internal fun LazyItemScope.refreshHeader(refresh: MutableState<Int>, loading: MutableState<Boolean>) =
    KobiOutlinedButton({ refresh.value++ }, Modifier.fillMaxWidth(), !loading.value) { Text("Yenile") }

@Composable
internal fun LazyItemScope.dateRangeFilter(range: Boolean, hasFrom: MutableState<Boolean>, date: MutableState<String>, hasTo: MutableState<Boolean>, until: MutableState<String>) =
    with(CashScreenRangeFields(range, hasFrom, date, hasTo, until)) { invoke() }

@Composable
internal fun LazyItemScope.loadingStatus() = LoadingIndicator()

@Composable
internal fun LazyItemScope.errorBanner(error: String) = ErrorBanner(error)

@Composable
internal fun LazyItemScope.emptyState(message: String) = Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
internal fun LazyItemScope.detailActions(canCreate: Boolean, canDelete: Boolean, current: JsonObject, mutation: MutableState<Pair<String, Long>?>) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Editing a register is gated by the create-register permission, not by a separate edit
        // permission.
        if (canCreate) KobiOutlinedButton({ mutation.value = "edit" to long(current, "id") }, Modifier.weight(1f)) { Text("Düzenle") }
        if (canDelete) KobiOutlinedButton({ mutation.value = "delete" to long(current, "id") }, Modifier.weight(1f)) { Text("Sil") }
    }

@Composable
internal fun LazyItemScope.detailSummary(currency: String, current: JsonObject, data: JsonObject) = Card(Modifier.fillMaxWidth()) {
    androidx.compose.foundation.layout.Column(Modifier.padding(16.dp)) {
        DetailRow("Kasa kodu", text(current, "code"))
        DetailRow("Bakiye", money(text(current, "balance"), currency))
        // The daily net row shows only when the response carries a non-blank "dayTotal".
        if (text(data, "dayTotal").isNotBlank()) DetailRow("Günlük net", "${text(data, "dayTotal")} $currency")
    }
}

@Composable
internal fun LazyItemScope.transferActions(canTransfer: Boolean, canClose: Boolean, operation: MutableState<String?>) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (canTransfer) KobiOutlinedButton({ operation.value = "transfer" }, Modifier.weight(1f)) { Text("Transfer") }
        if (canClose) KobiOutlinedButton({ operation.value = "closing" }, Modifier.weight(1f)) { Text("Kasa Gün Sonu") }
    }

/** Money in and money out of the shown register. */
@Composable
internal fun LazyItemScope.reverseAction(operation: MutableState<String?>) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        KobiButton({ operation.value = "in" }, Modifier.weight(1f)) { Text("Para Girişi") }
        KobiButton({ operation.value = "out" }, Modifier.weight(1f)) { Text("Para Çıkışı") }
    }

@Composable
internal fun LazyItemScope.closedRegisterNotice() = Text("Bu kasa pasif; hareket kaydedilemez.", color = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
internal fun LazyItemScope.dateHeader(date: MutableState<String>) = CashScreenDateLabel(date)(this)

@Composable
internal fun ColumnScope.transactionCardContent(transaction: JsonObject, currency: String, canReverse: Boolean, mutation: MutableState<Pair<String, Long>?>) {
    androidx.compose.foundation.layout.Column(Modifier.padding(12.dp)) {
        Text(text(transaction, "description").ifBlank { text(transaction, "kind") }, style = MaterialTheme.typography.titleSmall)
        DetailRow(text(transaction, "created"), "${text(transaction, "amount")} $currency")
        // The reverse button is offered only with the reverse permission and only for movements
        // not yet reversed.
        if (canReverse && !bool(transaction, "isReversed")) KobiOutlinedButton(CashScreenReverseClick(transaction, mutation)) { Text("Hareketi Geri Al") }
    }
}

@Composable
internal fun LazyItemScope.dateFooter(date: MutableState<String>) = SectionLabel("KASA DEVİRLERİ · ${date.value}")

@Composable
internal fun LazyItemScope.closingRow(closing: JsonObject, currency: String, canClose: Boolean, reportId: MutableState<Long?>) = Card(Modifier.fillMaxWidth()) {
    androidx.compose.foundation.layout.Column(Modifier.padding(12.dp)) {
        DetailRow("${text(closing, "from")} → ${text(closing, "to")}", "${text(closing, "amount")} $currency")
        // Setting reportId makes CashScreen open the closing's print route instead of the list.
        if (canClose) KobiOutlinedButton({ reportId.value = long(closing, "id") }) { Text("Gün sonu raporu") }
    }
}

@Composable
internal fun LazyItemScope.registerForm(canCreate: Boolean, canTransfer: Boolean, create: MutableState<Boolean>, operation: MutableState<String?>) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // This sets the create flag, which makes CashScreen show CashRegisterDialog.
        if (canCreate) KobiButton({ create.value = true }, Modifier.weight(1f).testTag("cash.create")) { Text("Kasa Oluştur") }
        if (canTransfer) KobiOutlinedButton({ operation.value = "transfer" }, Modifier.weight(1f)) { Text("Transfer") }
    }

@Composable
internal fun LazyItemScope.cashierReviews(show: MutableState<Boolean>) =
    KobiOutlinedButton({ show.value = true }, Modifier.fillMaxWidth()) { Text("Kasiyer gün sonu sayımları") }

@Composable
internal fun LazyItemScope.sectionTitle(title: String) = SectionTitle(title)

@Composable
internal fun LazyItemScope.registerRow(register: JsonObject, selected: MutableState<Long?>, date: MutableState<String>) =
    Card(Modifier.fillMaxWidth().clickable { selected.value = long(register, "id") }) {
        androidx.compose.foundation.layout.Column(Modifier.padding(16.dp)) {
            Text("${text(register, "name")} · ${text(register, "currencyCode")}", style = MaterialTheme.typography.titleSmall)
            Text("Bakiye ${money(text(register, "balance"), text(register, "currencyCode"))}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
