/*
 * Shows the day lists of expense payments and supplier payments, and the personnel list. Each list
 * loads through LoadRows, keyed by its day (or by nothing) plus a refresh counter. Every dialog's
 * saved callback closes it and increments refresh, which loads the list again. Create, edit and
 * cancel controls appear only when the matching name is in ApiProvider.currentPermissions.
 * Supplier payment cancellation runs in its own effect that waits on a cancelling flag, and
 * PersonnelDialog sends through CashCommandSend like the cash dialogs.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CancellationException

/** Loads one list for its key into rows, with loading and error, each time key or refresh changes. */
@Composable
private fun LoadRows(key: Any?, refresh: Int, rows: MutableState<List<JsonObject>>, loading: MutableState<Boolean>, error: MutableState<String?>, fallback: String, load: suspend () -> List<JsonObject>) {
    // Incrementing refresh reloads the same key, for example the same day after a save.
    LaunchedEffect(key, refresh) {
        loading.value = true
        try {
            rows.value = load()
            // The error is cleared only on success; a failed load keeps the previous rows and
            // shows the message.
            error.value = null
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, fallback)
        } finally {
            loading.value = false
        }
    }
}

/** The expense payments of a day: "Yeni Ödeme", and a tap opens the stored payment. */
@Composable
fun PaymentsScreen(back: () -> Unit) {
    // The day is kept as an ISO date string and survives recreation; it starts as today.
    val day = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    val refresh = remember { mutableStateOf(0) }
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(false) }
    val opened = remember { mutableStateOf<Long?>(null) }
    // The loader reads day.value when it runs, so it always asks for the day that triggered the
    // load.
    LoadRows(day.value, refresh.value, rows, loading, error, "Ödemeler yüklenemedi.") { ApiProvider.api.payments(day.value).data }
    BackHandler(onBack = back)
    Scaffold(topBar = { PremiumTopBar("Ödemeler", back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("payments"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { PaymentsScreenDayItem(day)(this) }
            // The create button appears only with the Finance.Payments.Create permission.
            if ("Finance.Payments.Create" in ApiProvider.currentPermissions) item {
                KobiButton(PaymentsScreenCreateClick(creating), Modifier.fillMaxWidth()) { Text("Yeni Ödeme") }
            }
            if (loading.value) item { LoadingIndicator() }
            error.value?.let { item { PaymentsScreenErrorItem(it)(this) } }
            // The empty card shows only after a load that finished without error and returned no
            // rows.
            if (!loading.value && error.value == null && rows.value.isEmpty()) item { EmptyCard("Bu tarihte ödeme yok.") }
            items(rows.value, key = PaymentsScreenIdKey) { row ->
                Card(Modifier.fillMaxWidth().clickable { opened.value = long(row, "id") }) {
                    Column(Modifier.padding(16.dp)) {
                        Text(text(row, "payee").ifBlank { text(row, "personnelName") }, style = MaterialTheme.typography.titleSmall)
                        // Every amount is formatted as TRY, whatever the register's currency.
                        Text("${text(row, "cashRegisterName")} · ${money(text(row, "amount"), "TRY")}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        if (bool(row, "isReversed")) StatusBadge(true, "Ters kayıt")
                    }
                }
            }
        }
    }
    // The same callback serves the create and open dialogs: it closes both and reloads.
    val saved: () -> Unit = { creating.value = false; opened.value = null; refresh.value++ }
    if (creating.value) PaymentDialog(null, { creating.value = false }, saved)
    opened.value?.let { PaymentDialog(it, { opened.value = null }, saved) }
}

/** A list's day picker header. */
@Composable
internal fun SupplierPaymentsDayHeader(day: MutableState<String>) = ListDayPicker(day.value, { day.value = it })

@Composable
internal fun EmptyCard(message: String) = Card(Modifier.fillMaxWidth()) {
    Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Rows are keyed by their numeric id in the lazy list.
 */
internal fun SupplierPaymentsRowKey(row: JsonObject): Any = long(row, "id")

/**
 * A positive id makes SupplierPaymentsScreen show that payment's detail instead of the list.
 */
internal fun supplierPaymentsOpenDetail(row: JsonObject, detail: MutableState<Long>) {
    detail.value = long(row, "id")
}

/** The supplier payments of a day: new, edit, and cancel with a reason. */
@Composable
fun SupplierPaymentsScreen(back: () -> Unit) {
    val permissions = ApiProvider.currentPermissions
    val day = rememberSaveable { SupplierPaymentsDayState() }
    val refresh = remember { mutableStateOf(0) }
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val listError = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // 0 means the list is shown; any positive value is the supplier payment whose detail is open.
    val detail = remember { mutableStateOf(0L) }
    val creating = remember { mutableStateOf(false) }
    val editTarget = remember { mutableStateOf<JsonObject?>(null) }
    val cancelReason = remember { mutableStateOf("") }
    val cancelTarget = remember { mutableStateOf<JsonObject?>(null) }
    val cancelling = remember { mutableStateOf(false) }
    val context = LocalContext.current
    LoadRows(day.value, refresh.value, rows, loading, listError, "Tedarikçi ödemeleri yüklenemedi.") {
        // An invalid day gives an empty list without calling the server.
        if (validListDay(day.value)) ApiProvider.api.supplierPayments(day.value).data else emptyList()
    }
    // Every attempt sends a new UUID, so a retried cancellation is a new operation. The reason is
    // trimmed before sending.
    LaunchedEffect(cancelling.value) {
        val target = cancelTarget.value
        if (!cancelling.value || target == null) return@LaunchedEffect
        try {
            ApiProvider.api.cancelSupplierPayment(long(target, "id"), UUID.randomUUID().toString(), mapOf("reason" to cancelReason.value.trim()))
            // On success the dialog closes, the error clears and the list reloads.
            cancelTarget.value = null
            error.value = null
            refresh.value++
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            error.value = userMessage(exception, "Ödeme iptal edilemedi.")
        } finally {
            // Always reset, so the button can be used again after a failure.
            cancelling.value = false
        }
    }
    // While a detail is open only it is composed, and the return skips the back handler and list.
    // Leaving the detail resets detail to 0 and reloads.
    if (detail.value > 0) {
        NativeSupplierPaymentDetail(detail.value) { detail.value = 0L; refresh.value++ }
        return
    }
    BackHandler(onBack = back)
    Scaffold(topBar = { PremiumTopBar("Tedarikçi ödemeleri", back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("supplierPayments"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if ("Purchasing.Payments.Create" in permissions) item {
                KobiButton({ creating.value = true }, Modifier.fillMaxWidth()) { Text("Yeni Tedarikçi Ödemesi") }
            }
            // The list content gets the edit and cancel targets, and setting either one opens the
            // matching dialog below.
            SupplierPaymentsListContent(
                loading.value, listError.value, rows.value, day, error, detail, "Purchasing.Payments.Create" in permissions,
                "Purchasing.Payments.Create" in permissions, context, editTarget, cancelReason, cancelTarget,
            )(this)
        }
    }
    val saved: () -> Unit = { creating.value = false; editTarget.value = null; refresh.value++ }
    if (creating.value) SupplierPaymentDialog({ creating.value = false }, saved)
    // The row being edited is passed to the dialog as its existing payment.
    editTarget.value?.let { SupplierPaymentDialog({ editTarget.value = null }, saved, it) }
    cancelTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = SupplierPaymentsClearCancelTarget(cancelTarget),
            title = { Text("Ödemeyi iptal et") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${text(target, "paymentNumber")} · ${text(target, "supplierName")}")
                    OutlinedTextField(cancelReason.value, SupplierPaymentsSetCancelReason(cancelReason), label = { Text("İptal nedeni") })
                }
            },
            confirmButton = { TextButton(SupplierPaymentsMarkCancelling(cancelling), enabled = cancelReason.value.isNotBlank() && !cancelling.value) { Text("İptal et") } },
            dismissButton = { TextButton(SupplierPaymentsClearCancelTarget(cancelTarget), enabled = !cancelling.value) { Text("Vazgeç") } },
        )
    }
}

/** Personnel: searchable list; "Yeni Personel" and a row's edit open the form. */
@Composable
fun PersonnelScreen(back: () -> Unit, editId: Long? = null) {
    // The edit permission controls both the create button and tapping a row.
    val canEdit = "HR.Personnel.Edit" in ApiProvider.currentPermissions
    val filter = rememberRecordListFilter()
    val refresh = remember { mutableStateOf(0) }
    val rows = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<JsonObject?>(null) }
    // The key never changes, so only refresh reloads the list.
    LoadRows(Unit, refresh.value, rows, loading, error, "Personel listesi yüklenemedi.") { ApiProvider.api.personnel().data }
    // A link to one person's edit opens the form once the first load has the person.
    LaunchedEffect(rows.value) { if (refresh.value == 0) rows.value.find { long(it, "id") == editId }?.let { editing.value = it } }
    // Matches the query against first name, last name and email, and the status filter against
    // isActive. A missing isActive counts as active.
    val shown = rows.value.filter {
        recordMatches(filter.query, text(it, "firstName"), text(it, "lastName"), text(it, "email")) &&
            recordStatusMatches(filter.selection, bool(it, "isActive", true))
    }
    BackHandler(onBack = back)
    Scaffold(topBar = { PremiumTopBar("Personeller", back) }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).testTag("personnel"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { PersonnelScreenFilterItem(filter)(this) }
            if (canEdit) item { KobiButton({ PersonnelScreenCreateClick(creating).invoke() }, Modifier.fillMaxWidth()) { Text("Yeni Personel") } }
            if (loading.value) item { LoadingIndicator() }
            error.value?.let { item { PersonnelScreenErrorItem(it)(this) } }
            // The "no matching records" card also appears when the filter hides every loaded row.
            if (!loading.value && error.value == null && shown.isEmpty()) item { EmptyCard(noMatchingRecords) }
            // A row without an id is keyed as 0.
            items(shown, key = { PersonnelScreenRowId(it) ?: 0L }) { row ->
                Card(Modifier.fillMaxWidth().clickable(enabled = canEdit) { PersonnelScreenEditRow(row, editing).invoke() }) {
                    Column(Modifier.padding(16.dp)) {
                        Text("${text(row, "firstName")} ${text(row, "lastName")}", style = MaterialTheme.typography.titleSmall)
                        Text(text(row, "email"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        if (!bool(row, "isActive", true)) StatusBadge(true, "Pasif")
                    }
                }
            }
        }
    }
    // Closes whichever form is open and reloads the list.
    val saved: () -> Unit = { creating.value = false; editing.value = null; refresh.value++ }
    if (creating.value) PersonnelDialog(null, { creating.value = false }, saved)
    editing.value?.let { PersonnelDialog(it, { editing.value = null }, saved) }
}

/** The personnel form: new when existing is null, else its edit. */
@Composable
internal fun PersonnelDialog(existing: JsonObject?, dismiss: () -> Unit, saved: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val firstName = remember { mutableStateOf(existing?.let { text(it, "firstName") }.orEmpty()) }
    val lastName = remember { mutableStateOf(existing?.let { text(it, "lastName") }.orEmpty()) }
    val email = remember { mutableStateOf(existing?.let { text(it, "email") }.orEmpty()) }
    // A new person, or one without isActive, starts as active.
    val active = remember { mutableStateOf(existing?.let { bool(it, "isActive", true) } ?: true) }
    val saving = remember { mutableStateOf(false) }
    val request = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    // The request is built once per save attempt with trimmed text, and a kept failure reuses it
    // with its key.
    LaunchedEffect(saving.value) {
        if (saving.value && request.value == null) request.value = UUID.randomUUID().toString() to mapOf(
            "firstName" to firstName.value.trim(),
            "lastName" to lastName.value.trim(),
            "email" to email.value.trim(),
            "isActive" to active.value,
        )
    }
    // A null existing creates a person; otherwise the person with the row's id is updated.
    CashCommandSend(saving, request, error, "Personel kaydedilemedi.", saved) { key, body ->
        if (existing == null) ApiProvider.api.createPersonnel(key, body) else ApiProvider.api.updatePersonnel(long(existing, "id"), key, body)
    }
    // Dismissing is ignored while a save is running.
    Dialog(onDismissRequest = { if (!saving.value) dismiss() }) {
        Card { PersonnelDialogBody(existing, error, firstName, lastName, email, active, saving)() }
    }
}
