/*
 * Lays out the account voucher history: a title row that either closes or reloads, an error
 * banner, one card per voucher and the pager row. voucherHistoryItems reads the loaded JSON
 * (items, page and pages) and adds LazyColumn rows. The cards only write the chosen voucher into
 * the edit or cancel state, and the pager helpers only write the page state. The fetch itself is
 * left to whatever watches those states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

// The pieces of the account voucher history ("Cari dekontları") that AccountVoucherHistoryLazyColumn and
// AccountVoucherHistoryContent call: header, error, one voucher's card, the pager and the rows between.

@Composable
internal fun AccountVoucherHistoryHeader(close: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Cari dekontları", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold)
        TextButton(close) { Text("Kapat") }
    }
}

@Composable
internal fun AccountVoucherHistoryHeader(refresh: MutableState<Int>, loading: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Cari dekontları", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold)
        // Bumps the counter the history load is keyed on; disabled while a load runs.
        TextButton({ refresh.value++ }, enabled = !loading.value) { Text("Yenile") }
    }
}

@Composable
internal fun AccountVoucherHistoryErrorText(error: () -> String) {
    // The lambda form shows nothing for a blank text; the String overload below always shows its
    // banner.
    error().takeIf { it.isNotBlank() }?.let { ErrorBanner(it) }
}

@Composable
internal fun AccountVoucherHistoryErrorText(error: String) = ErrorBanner(error)

@Composable
internal fun AccountVoucherHistoryRefreshButton(refresh: () -> Unit) =
    KobiOutlinedButton(onClick = refresh, modifier = Modifier.fillMaxWidth()) { Text("Yenile") }

/** One voucher of the history: number, date, amount and status; correct or cancel as the flags allow. */
@Composable
internal fun AccountVoucherHistoryCard(
    entry: JsonObject,
    voucher: JsonObject?,
    status: String,
    canEdit: Boolean,
    canCancel: Boolean,
    edit: MutableState<JsonObject?>,
    cancel: MutableState<JsonObject?>,
) {
    // Prefers the row's nested voucher object and falls back to the row itself; the buttons hand
    // on that same object, so edit and cancel get the nested voucher when there is one.
    val shown = voucher ?: entry
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each field has a fallback key: voucherDate then date, and below that amountTry then
        // amount, and notes then description.
        Text("${shown.text("number")} · ${shown.text("voucherDate", shown.text("date"))}", fontWeight = FontWeight.Bold)
        Text(money(shown.text("amountTry", shown.text("amount")), "TRY"))
        shown.text("notes", shown.text("description")).takeIf { it.isNotBlank() }?.let { Text(it, color = Muted) }
        Text(status, color = Muted)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (canEdit) KobiOutlinedButton(onClick = { edit.value = shown }) { Text("Düzelt") }
            if (canCancel) KobiOutlinedButton(onClick = { cancel.value = shown }) { Text("İptal et") }
        }
    }
}

internal fun AccountVoucherHistoryPreviousPage(data: JsonObject, page: MutableState<Int>) {
    // Steps from the page the server reported, not from the page state: a reply that reports page
    // 3 sets the page to 2.
    page.value = data.int("page") - 1
}

internal fun AccountVoucherHistoryNextPage(data: JsonObject, page: MutableState<Int>) {
    page.value = data.int("page") + 1
}

/** The rows between the error text and the refresh button: loading, the vouchers and the pager. */
internal fun LazyListScope.voucherHistoryItems(
    canEdit: Boolean,
    canCancel: Boolean,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    data: MutableState<JsonObject?>,
    edit: MutableState<JsonObject?>,
    cancel: MutableState<JsonObject?>,
    page: MutableState<Int>,
    close: () -> Unit,
) {
    // While loading, only the progress row is added; old data, the empty text and the pager are
    // hidden.
    if (loading.value) {
        item { Text("Cari dekontları yükleniyor…", color = Muted) }
        return
    }
    val loaded = data.value ?: return
    // The empty text is left out while an error is shown, so the banner stands alone.
    if (loaded.array("items").isEmpty() && error.value.isBlank()) item { Text("Kayıt yok.", color = Muted) }
    items(loaded.array("items")) { entry ->
        Card(Modifier.fillMaxWidth()) {
            AccountVoucherHistoryCard(entry, entry.getAsJsonObject("voucher"), entry.text("status"), canEdit, canCancel, edit, cancel)
        }
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Previous needs page above 1 and next needs page below pages: on page 2 of 2 only
            // previous is enabled.
            KobiOutlinedButton(onClick = { AccountVoucherHistoryPreviousPage(loaded, page) }, enabled = loaded.int("page") > 1) { Text("Önceki") }
            KobiOutlinedButton(onClick = { AccountVoucherHistoryNextPage(loaded, page) }, enabled = loaded.int("page") < loaded.int("pages")) { Text("Sonraki") }
            TextButton(close) { Text("Kapat") }
        }
    }
}
