/*
 * Builds three dialogs: one that creates or corrects a party's voucher, a paged history that can
 * open a correction or a cancellation, and the cancellation itself. Creating and cancelling share
 * one send pattern: a key and body are staged in pending, saving is raised, a LaunchedEffect keyed
 * on saving sends the pair, and a finally block lowers saving. pending is not cleared on failure,
 * so raising saving again resends the same key and body. While a voucher is chosen, the history
 * dialog replaces itself with the correction or cancellation dialog.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.time.LocalDate
import java.util.concurrent.CancellationException

/** Party types of the account voucher calls: a customer's vouchers and a supplier's. */
internal const val VOUCHER_CUSTOMER = 1
internal const val VOUCHER_SUPPLIER = 2

/** A day typed as yyyy-MM-dd. */
internal fun isIsoDay(text: String): Boolean = runCatching { LocalDate.parse(text) }.isSuccess

/**
 * The account voucher dialog around its form ([AccountVoucherDialogContent]): loads the party's
 * options, sends the staged request (a new voucher, or the correction of [existing]) and keeps it
 * for a retry when the send fails.
 */
@Composable
internal fun AccountVoucherDialog(partyType: Int, partyId: Long, existing: JsonObject?, close: () -> Unit, saved: () -> Unit) {
    val error = remember { mutableStateOf<String?>(null) }
    val data = remember { mutableStateOf<JsonObject?>(null) }
    // The staged key and body; nothing is sent while it is null, and a failed send leaves it in
    // place for the retry.
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any>>?>(null) }
    val reason = remember { mutableStateOf("") }
    // A correction starts on the voucher's own type when that type is positive; a new voucher, or
    // one with a stored type of 0, starts on 1.
    val type = remember { mutableStateOf(existing?.long("type")?.toInt()?.takeIf { it > 0 } ?: 1) }
    val register = remember { mutableStateOf(0L) }
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    val amount = remember { mutableStateOf(existing?.let { voucherEditableAmount(it.text("amountTry")) }.orEmpty()) }
    val hasDue = remember { mutableStateOf(false) }
    val due = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // Keyed on the party, so a different party cancels the running load and fetches that party's
    // options; on failure data stays null.
    LaunchedEffect(partyType, partyId) {
        try {
            data.value = ApiProvider.api.accountVoucherOptions(partyType, partyId)
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Dekont seçenekleri yüklenemedi.")
        }
    }
    // Runs on every change of saving; the run for false, including the one the finally block below
    // causes, returns at the check after pending is read.
    LaunchedEffect(saving.value) {
        val (key, body) = pending.value ?: return@LaunchedEffect
        if (!saving.value) return@LaunchedEffect
        try {
            // A null existing creates a new voucher; otherwise the voucher's id text is revised
            // with the same key and body.
            if (existing == null) ApiProvider.api.createAccountVoucher(key, body) else ApiProvider.api.reviseAccountVoucher(existing.text("id"), key, body)
            saved()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Dekont kaydedilemedi.")
        } finally {
            saving.value = false
        }
    }
    // A comma is read as the decimal point: " 12,50 " gives 12.50, while "1.234,5" becomes
    // "1.234.5" and gives null.
    val parsed = amount.value.trim().replace(',', '.').toBigDecimalOrNull()
    // Both days are yyyy-MM-dd once parsed, so comparing the strings orders them by day; a due day
    // before the voucher day fails, and the due day is ignored while hasDue is false.
    val validDates = isIsoDay(date.value) && (!hasDue.value || (isIsoDay(due.value) && due.value >= date.value))
    // Dismissing is ignored while a send runs; usePlatformDefaultWidth = false lets the card take
    // the full width, less its padding.
    Dialog(onDismissRequest = { if (!saving.value) close() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(Modifier.fillMaxWidth().padding(12.dp)) {
            AccountVoucherDialogContent(existing, close, error, data, partyType, parsed, validDates, pending, reason, type, register, date, amount, hasDue, due, note, partyId, saving)
        }
    }
}

/**
 * The party's account vouchers ("Cari dekontları", [AccountVoucherHistoryLazyColumn]) page by page. A voucher
 * is corrected in [AccountVoucherDialog] or cancelled with a reason ([AccountVoucherCancelContent]); either
 * reloads the history and tells [changed].
 */
@Composable
internal fun AccountVoucherHistoryDialog(partyType: Int, partyId: Long, close: () -> Unit, changed: () -> Unit) {
    val refresh = remember { mutableStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val data = remember { mutableStateOf<JsonObject?>(null) }
    val edit = remember { mutableStateOf<JsonObject?>(null) }
    val cancel = remember { mutableStateOf<JsonObject?>(null) }
    val page = remember { mutableStateOf(1) }
    // Keyed on refresh and page, so bumping either cancels a running load and fetches again; data
    // is not cleared first, so a failed load leaves the last page in place.
    LaunchedEffect(refresh.value, page.value) {
        loading.value = true
        error.value = null
        try {
            data.value = ApiProvider.api.accountVouchers(partyType, partyId, page.value)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Cari dekontları yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    // Clears both sub-dialogs, reloads the history and tells the caller; it is passed on as the
    // success callback of a correction or a cancellation.
    val done: () -> Unit = { edit.value = null; cancel.value = null; refresh.value++; changed() }
    // While a voucher is being corrected, this composable shows only that dialog and returns;
    // closing it clears edit without a reload.
    edit.value?.let { AccountVoucherDialog(partyType, partyId, it, { edit.value = null }, done); return }
    cancel.value?.let { AccountVoucherCancelDialog(it, { cancel.value = null }, done); return }
    // One permission check gates both correcting and cancelling, so the same value is passed for
    // both flags.
    val allowed = "Finance.Payments.Create" in ApiProvider.currentPermissions
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(Modifier.fillMaxWidth().padding(12.dp)) {
            LazyColumn(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = AccountVoucherHistoryLazyColumn(refresh, loading, error, data, allowed, allowed, edit, cancel, page, close),
            )
        }
    }
}

/** Sends the staged cancellation of [voucher] (a revision without a replacement), kept for a retry when it fails. */
@Composable
private fun AccountVoucherCancelDialog(voucher: JsonObject, close: () -> Unit, done: () -> Unit) {
    val reason = remember { mutableStateOf("") }
    val pending = remember { mutableStateOf<Pair<String, Map<String, Any?>>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    LaunchedEffect(saving.value) {
        val (key, body) = pending.value ?: return@LaunchedEffect
        if (!saving.value) return@LaunchedEffect
        try {
            ApiProvider.api.reviseAccountVoucher(voucher.text("id"), key, body)
            done()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            error.value = userMessage(failure, "Dekont iptal edilemedi.")
        } finally {
            saving.value = false
        }
    }
    Dialog(onDismissRequest = { if (!saving.value) close() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(Modifier.fillMaxWidth().padding(12.dp)) { AccountVoucherCancelContent(voucher, close, reason, pending, error, saving) }
    }
}
