/*
 * Shows sales personnel cash accounts: with no selected id it lists accounts filtered by a name
 * search, and with one it shows that account's balance and ledger movements. Tapping a card sets
 * the selected id, which resets the per-account state through the remember keys and reloads it
 * through the effect. The two buttons and the ledger rows open PersonnelAccountCommandDialog,
 * which validates the input and builds a JSON command. The screen sends that command to the API
 * call matching the action, then closes the dialog and bumps the refresh counter on success, or
 * hands the error text back to the dialog.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun SalesPersonnelAccountsScreen(initialId: Long?, close: () -> Unit) {
    val scope = ApiProvider.currentScope
    val scopeURL = ApiProvider.baseURL
    val coroutineScope = rememberCoroutineScope()
    // Starts at initialId and resets to it whenever the session, the server or initialId changes.
    val selectedId = remember(scope, scopeURL, initialId) { mutableStateOf(initialId) }
    // Keyed on the selected id, so switching accounts drops the old data, error, message and
    // dialog state. A refresh bump keeps the old data visible while it reloads.
    val data = remember(scope, scopeURL, selectedId.value) { mutableStateOf<JsonObject?>(null) }
    val query = remember(scope, selectedId.value) { mutableStateOf("") }
    val error = remember(scope, scopeURL, selectedId.value) { mutableStateOf<String?>(null) }
    val message = remember(scope, scopeURL, selectedId.value) { mutableStateOf<String?>(null) }
    // Bumped to rerun the load effect without changing any other key; selection changes do not
    // reset it.
    val refresh = remember { mutableIntStateOf(0) }
    val action = remember(scope, scopeURL, selectedId.value) { mutableStateOf<String?>(null) } // ledger, reverse, handover
    // Text id of the ledger row chosen for reversal; only the reverse action sets it.
    val movement = remember(scope, scopeURL, selectedId.value) { mutableStateOf<String?>(null) }
    val id = selectedId.value
    // Results are applied only while the session and server that started the request are still active.
    fun current() = scope == ApiProvider.currentScope && scopeURL == ApiProvider.baseURL
    // With initialId null, back from a detail returns to the list. With initialId set, or from the
    // list itself, id equals initialId and the screen closes.
    fun back() { if (id == initialId) close() else selectedId.value = null }
    // Disabled while a command dialog is open, so system back does not navigate away under it.
    BackHandler(action.value == null) { back() }
    LaunchedEffect(scope, scopeURL, selectedId.value, refresh.intValue) {
        // Clearing the error lets the progress bar show again on a retry when nothing has been
        // loaded yet.
        error.value = null
        try {
            // A null id loads the account list; otherwise it loads one account with its ledger and
            // handover targets.
            val result = if (id == null) ApiProvider.api.salesPersonnelAccounts() else ApiProvider.api.salesPersonnelAccount(id)
            if (current()) data.value = result
        } catch (e: CancellationException) {
            // Rethrown so a cancelled load, caused by a key change or leaving the screen, is never
            // shown as an error.
            throw e
        } catch (e: Exception) {
            if (current()) error.value = e.userMessage("Personel hesabı yüklenemedi.")
        }
    }
    val loaded = data.value
    // The title uses the loaded account's personnel name and falls back to the generic title in
    // list mode or while loading.
    Scaffold(topBar = { PremiumTopBar(loaded?.getAsJsonObject("account")?.let { it.sText("personnelName") } ?: "Satış personeli hesapları", ::back) }) { p ->
        LazyColumn(Modifier.fillMaxSize().padding(p), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Retry only bumps the refresh counter, which restarts the load effect.
            error.value?.let { item { Column { Text(it, color = MaterialTheme.colorScheme.error); TextButton({ refresh.intValue += 1 }) { Text("Tekrar dene") } } } }
            message.value?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
            if (loaded == null && error.value == null) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            // Nothing below the status rows is built until data exists.
            if (loaded == null) return@LazyColumn
            if (id == null) {
                item { OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Personel ara") }, singleLine = true) }
                // The filter matches the trimmed query anywhere in personnelName, ignoring case; "
                // ab " becomes "ab", and a blank query keeps every row.
                items(loaded.sRows("accounts").filter { query.value.isBlank() || it.sText("personnelName").orEmpty().contains(query.value.trim(), ignoreCase = true) }, key = { it.sId("accountId") }) { row ->
                    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { selectedId.value = row.sId("accountId") }) { Column(Modifier.padding(12.dp)) { Text(row.sText("personnelName") ?: "Personel", fontWeight=FontWeight.Bold); Text(row.sText("personnelCode").orEmpty()); Text("Nakit bakiye: ${row.sText("cashBalance") ?: "0"}") } }
                }
            } else {
                // The account fields are read from the nested account object, with fallbacks when
                // a field is missing.
                item { Card { Column(Modifier.padding(12.dp)) { Text(loaded.getAsJsonObject("account")?.sText("personnelName") ?: "Personel", fontWeight=FontWeight.Bold); Text(loaded.getAsJsonObject("account")?.sText("personnelCode").orEmpty()); Text("Nakit bakiye: ${loaded.getAsJsonObject("account")?.sText("cashBalance") ?: "0"}") } } }
                // Both buttons clear any earlier movement and success message before the dialog
                // opens.
                item { Row(horizontalArrangement=Arrangement.spacedBy(8.dp)) { Button({ action.value="ledger"; movement.value=null; message.value=null }) { Text("Cari hareket") }; Button({ action.value="handover"; movement.value=null; message.value=null }) { Text("Nakit Teslim") } } }
                // Tapping a movement opens the reverse dialog for that row's id.
                items(loaded.sRows("ledger"), key = { it.sId("id") }) { row -> Card(Modifier.fillMaxWidth().padding(vertical=4.dp).clickable { action.value="reverse"; movement.value=row.sText("id"); message.value=null }) { Column(Modifier.padding(12.dp)) { Text(row.sText("entryType") ?: "Hareket", fontWeight=FontWeight.Bold); Text(row.sText("movementDate").orEmpty(), color=MaterialTheme.colorScheme.onSurfaceVariant); Text("Tutar: ${row.sText("amount").orEmpty()}"); Text(row.sText("description") ?: "Açıklama yok") } } }
                // Leaves empty space after the last movement.
                item { Spacer(Modifier.height(72.dp)) }
            }
        }
    }
    // The dialog exists only in detail mode after data has loaded, and it receives the handover
    // targets from that data.
    if (id != null && loaded != null) action.value?.let { kind ->
        PersonnelAccountCommandDialog(kind, movement.value, loaded.sRows("targets"), { action.value = null }) { command, done ->
            coroutineScope.launch {
                try {
                    // The endpoint is chosen from action.value when the coroutine runs, using the
                    // same three kinds the dialog was opened with.
                    when (action.value) {
                        "ledger" -> ApiProvider.api.salesPersonnelLedger(id, command)
                        "reverse" -> ApiProvider.api.reverseSalesPersonnelLedger(id, command)
                        else -> ApiProvider.api.salesPersonnelHandover(id, command)
                    }
                    // On success the dialog closes and the account reloads, and only if the
                    // session is unchanged.
                    if (current()) { action.value = null; message.value = "İşlem kaydedildi."; refresh.intValue += 1 }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The failure text goes back through done, which re-enables the dialog and
                    // shows the message there.
                    if (current()) done(e.userMessage("İşlem tamamlanamadı."))
                }
            }
        }
    }
}

@Composable
private fun PersonnelAccountCommandDialog(kind: String, movement: String?, targets: List<JsonObject>, close: () -> Unit, save: (JsonObject, (String) -> Unit) -> Unit) {
    // The first target is preselected, and ledger entries default to debit.
    val selected = remember { mutableStateOf(targets.firstOrNull()?.sId("id")) }; val debit = remember { mutableStateOf(true) }
    // The default movement date is today in the Europe/Istanbul zone, as ISO text.
    val amount = remember { mutableStateOf("") }; val date = remember { mutableStateOf(LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()) }
    val description = remember { mutableStateOf("") }; val error = remember { mutableStateOf<String?>(null) }; val submitting = remember { mutableStateOf(false) }
    // Holds the last submitted request together with its request key, for reuse on an identical
    // retry.
    val pending = remember { mutableStateOf<Pair<JsonObject, String>?>(null) }; var dropdown by remember { mutableStateOf(false) }
    // Accepts a decimal comma: "12,50" becomes 12.50. Text that does not parse gives null.
    val parsedAmount = amount.value.trim().replace(',', '.').toBigDecimalOrNull()
    // Reverse needs a movement id and a note. The other kinds need an amount above zero and a date
    // that parses as ISO and prints back unchanged. Handover also needs a target, and ledger needs
    // a note.
    val valid = (kind == "reverse" && !movement.isNullOrBlank() && description.value.isNotBlank()) ||
        (kind != "reverse" && parsedAmount != null && parsedAmount.signum() > 0 && runCatching { LocalDate.parse(date.value).toString() == date.value }.getOrDefault(false) &&
            (if (kind == "handover") selected.value != null else description.value.isNotBlank()))
    val title = if (kind=="handover") "Nakit teslimi" else if (kind=="reverse") "Cari hareketi ters kayıtla geri al" else "Cari hareket kaydet"
    // Tapping outside or pressing back cannot close the dialog while a save is in progress.
    AppAlertDialog(onDismissRequest = { if (!submitting.value) close() }, title = { Text(title) }, text = { Column(verticalArrangement=Arrangement.spacedBy(8.dp)) {
        // The button shows the selected target's name. Menu items fall back to targetId when a
        // target has no name.
        if (kind=="handover") Box { TextButton({ dropdown = true }, enabled = !submitting.value) { Text(targets.firstOrNull { it.sId("id")==selected.value }?.sText("targetName") ?: "Hedef hesap seçin") }; DropdownMenu(dropdown, { dropdown = false }) { targets.forEach { target -> DropdownMenuItem({ Text(target.sText("targetName") ?: target.sText("targetId").orEmpty()) }, { selected.value = target.sId("id"); dropdown = false }) } } }
        // The two chips act as one debit or credit choice, which becomes the direction field.
        if (kind=="ledger") Row { FilterChip(debit.value, { debit.value=true }, label={ Text("Borç") }, enabled=!submitting.value); FilterChip(!debit.value, { debit.value=false }, label={ Text("Alacak") }, enabled=!submitting.value) }
        // Reversal carries no amount or date. Date picks are ignored during submission.
        if (kind!="reverse") { OutlinedTextField(amount.value, { amount.value=it }, label={ Text("Tutar") }, enabled=!submitting.value, singleLine=true); DateField(date.value, "İşlem tarihi") { if (!submitting.value) date.value=it } }
        OutlinedTextField(description.value, { description.value=it }, label={ Text("Not") }, enabled=!submitting.value)
        error.value?.let { Text(it, color=MaterialTheme.colorScheme.error) }
    } }, confirmButton = { TextButton(onClick = {
        val request = JsonObject().apply {
            // Each kind sends its own fields: reverse only the movement id, handover the target,
            // amount and date, ledger the direction, amount and date.
            when (kind) {
                "reverse" -> addProperty("movementId", movement)
                "handover" -> { addProperty("targetAccountId", selected.value); addProperty("amount", parsedAmount); addProperty("movementDate", date.value) }
                else -> { addProperty("direction", if (debit.value) "debit" else "credit"); addProperty("amount", parsedAmount); addProperty("movementDate", date.value) }
            }
            // Every kind sends the trimmed note, even an empty one for handover.
            addProperty("description", description.value.trim())
        }
        // A retry of the same request reuses its request key.
        val requestKey = pending.value?.takeIf { it.first == request }?.second ?: UUID.randomUUID().toString()
        pending.value = request to requestKey
        error.value = null; submitting.value = true
        save(request.deepCopy().apply { addProperty("requestKey", requestKey) }) { failure -> submitting.value = false; error.value = failure }
    }, enabled = valid && !submitting.value) { Text(if (submitting.value) "Kaydediliyor" else "Kaydet") } }, dismissButton = { TextButton(close, enabled=!submitting.value) { Text("İptal") } })
}
