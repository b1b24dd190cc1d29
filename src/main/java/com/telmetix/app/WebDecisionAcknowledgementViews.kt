/*
 * Lets the field user acknowledge web-side overrides of their mobile decisions through a two-step
 * SMS flow. The button reads the pending decisions for the current base URL and session scope, and
 * opens a dialog on the first one. The dialog holds the reason, code, challenge and receipt state
 * and passes it all to issue. issue posts once without a challenge to get an SMS, then again with
 * the challenge grant and the six-digit code to get a receipt. A receipt is stored in
 * WebDecisionInbox, and the dialog then shows it in place of the inputs.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.WebDecisionInbox
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun WebDecisionAcknowledgementButton() {
    // Without a session scope nothing is rendered, so the button appears only while a scope is
    // set.
    val scope = ApiProvider.currentScope ?: return
    val base = ApiProvider.baseURL
    val revision by FieldDayStore.revision.collectAsState()
    // The pending list is re-read whenever base, scope or the store revision changes. Any failure
    // while reading yields an empty list, which hides the button.
    val pending = remember(base, scope, revision) {
        runCatching { WebDecisionInbox.pending(base, scope) }.getOrDefault(emptyList())
    }
    // Keyed on base and scope, so a session switch drops the open dialog. Only the first pending
    // decision is ever selected.
    val selected = remember(base, scope) { mutableStateOf<JsonObject?>(null) }
    if (pending.isNotEmpty()) { KobiTextButton({ selected.value = pending.first() }) { Text("Web kararı · ${pending.size} mutabakat") } }
    selected.value?.let { WebDecisionAcknowledgementDialog(base, scope, it) { selected.value = null } }
}

@Composable
private fun WebDecisionAcknowledgementDialog(base: String, scope: MobileSessionScope, decision: JsonObject, close: () -> Unit) {
    val tasks = rememberCoroutineScope()
    val reason = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val sms = remember { mutableStateOf<JsonObject?>(null) }
    val accept = remember { mutableStateOf<Boolean?>(null) }
    val receipt = remember { mutableStateOf<JsonObject?>(null) }

    // Dismissal and the Kapat button are ignored while a request is running, so the dialog cannot
    // close mid-request.
    AppAlertDialog(onDismissRequest = { if (!busy.value) close() }, confirmButton = { KobiTextButton(close, enabled = !busy.value) { Text("Kapat") } }, title = { Text("Web kararı") }, text = { Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(decision.get("title")?.takeUnless { it.isJsonNull }?.asString ?: "Mobil karar")
        Text("Kayıt: ${decision.stringField("resourceId")}")
        // When applied is true the mobile decision was overridden and web values restored;
        // otherwise an unsent mobile action was blocked.
        Text(if (decision.get("applied")?.asBoolean == true) "Mobil karar web kullanıcısı tarafından geçersiz kılındı. Önceki web değerleri geri yüklendi." else "Gönderilmemiş mobil işlem web tarafından engellendi; güncel web kaydı korundu.")
        Text("Web kullanıcısı: ${decision.get("webUser")?.takeUnless { it.isJsonNull }?.asString ?: ""}"); Text("Gerekçe: ${decision.get("reason")?.takeUnless { it.isJsonNull }?.asString ?: ""}")
        // Comparison rows are shown only when the web or mobile value is present, non-blank and
        // not the "—" placeholder. For example, web "—" with mobile "12" still shows the row.
        decision.getAsJsonArray("comparison")?.filter { item -> listOf("web", "mobile").any { key -> item.asJsonObject[key]?.takeUnless { it.isJsonNull }?.asString.let { it != null && it != "—" && it.isNotBlank() } } }?.forEach { item -> val row = item.asJsonObject; OutlinedCard(modifier = Modifier.fillMaxWidth()) { Text(row.stringField("field")); Text("Web: ${row.stringField("web")}"); Text("Mobil: ${row.stringField("mobile")}") } }
        val issued = receipt.value
        // Once a receipt exists, the inputs are replaced by its outcome and receipt id.
        if (issued != null) { Text(if (issued.get("accepted").asBoolean) "Mutabakat SMS ile onaylandı." else "Mutabakat SMS ile reddedildi."); Text("Mutabakat no: ${issued.get("receiptId").asString}") } else {
            // A changed reason invalidates any SMS already requested
            OutlinedTextField(reason.value, { reason.value = it; sms.value = null; accept.value = null; code.value = "" }, Modifier.fillMaxWidth(), enabled = !busy.value, label = { Text("Ret veya doğrulama gerekçesi") })
            Text("Seçiminiz, telefonunuza gelen SMS kodunu doğruladığınızda kesinleşir. Reddetmek için en az 5 karakter gerekçe yazın.", style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                KobiButton({ tasks.issue(busy, error, decision, scope, base, reason, receipt, sms, accept, code, true) }, Modifier.weight(1f), enabled = !busy.value) { Text("SMS ile doğrula") }
                // Rejecting needs at least 5 characters after trimming, so "  ok  " fails with a
                // length of 2. Accepting needs no reason.
                KobiOutlinedButton({ tasks.issue(busy, error, decision, scope, base, reason, receipt, sms, accept, code, false) }, Modifier.weight(1f), enabled = !busy.value && reason.value.trim().length >= 5) { Text("SMS ile reddet") }
            }
            // This appears only after the first call returned a challenge. The code is cut to
            // digits, at most 6. The final call reuses the choice stored in accept together with
            // the challenge c.
            sms.value?.let { c -> Text("SMS ${c.get("phone").asString} numarasına gönderildi. Kod 5 dakika geçerlidir."); OutlinedTextField(code.value, { code.value = it.filter(Char::isDigit).take(6) }, Modifier.fillMaxWidth(), enabled = !busy.value, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), label = { Text("6 haneli SMS kodu") }); KobiButton({ tasks.issue(busy, error, decision, scope, base, reason, receipt, sms, accept, code, accept.value == true, c) }, enabled = !busy.value && code.value.length == 6) { Text(if (accept.value == true) "Doğrula ve onayla" else "Reddi kaydet") } }
        }
        if (busy.value) CircularProgressIndicator()
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    } }) }

/**
 * Missing or JSON-null fields read as "—", the same placeholder the comparison filter skips.
 */
private fun JsonObject.stringField(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString ?: "—"
private fun CoroutineScope.issue(busy: MutableState<Boolean>, error: MutableState<String?>, decision: JsonObject, scope: MobileSessionScope, base: String, reason: MutableState<String>, receipt: MutableState<JsonObject?>, sms: MutableState<JsonObject?>, accept: MutableState<Boolean?>, code: MutableState<String>, acceptValue: Boolean, challenge: JsonObject? = null) {
    // The busy flag also blocks a second tap that lands before recomposition disables the buttons.
    if (busy.value) return; busy.value = true; error.value = null
    // Any exception, including the failed session check, ends as the error text with the given
    // fallback, and busy is reset in every case.
    launch { try {
        val id = decision.get("id").asString
        // Without a challenge, the body carries revision, choice and trimmed reason. With one, it
        // also adds the challenge's challengeGrant and the typed code.
        val response = ApiProvider.api.decisionSms(id, JsonObject().apply { add("revision", decision.get("revision")); addProperty("accept", acceptValue); addProperty("reason", reason.value.trim()); challenge?.let { add("challengeGrant", it.getAsJsonObject("challengeGrant")); addProperty("code", code.value) } })
        // Drop the answer if the session changed while the request was running
        check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
        // A receipt object means the SMS code was accepted. Otherwise the whole response becomes
        // the new challenge, and the code is cleared for fresh input.
        if (response.get("receipt")?.isJsonObject == true) { WebDecisionInbox.receipt(base, scope, id, response.getAsJsonObject("receipt")); receipt.value = response.getAsJsonObject("receipt") } else { sms.value = response; accept.value = acceptValue; code.value = "" }
    } catch (caught: Exception) { error.value = caught.userMessage("SMS gönderilemedi; mutabakat kaydedilmedi.") } finally { busy.value = false } } }
