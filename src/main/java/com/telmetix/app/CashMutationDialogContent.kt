/*
 * Renders the body of a cash-register dialog in one of three modes chosen by kind: "edit",
 * "delete", or any other value, which is treated as a reversal. Every input and outcome lives in
 * MutableState values passed in by the caller. On confirm, the code fills pending with a request
 * id and body and raises saving, but it sends nothing itself. Once pending is set, nothing here
 * clears it, so later presses reuse it and the form stays frozen.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.util.UUID
import kotlin.text.Regex

@Composable
internal fun CashMutationDialogContent(
    kind: String,
    details: JsonObject?,
    name: MutableState<String>,
    currency: MutableState<String>,
    active: MutableState<Boolean>,
    default: MutableState<Boolean>,
    webDefault: MutableState<Boolean>,
    marketDefault: MutableState<Boolean>,
    close: () -> Unit,
    error: MutableState<String?>,
    pending: MutableState<Pair<String, Map<String, Any?>>?>,
    saving: MutableState<Boolean>
) {
    Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(if (kind == "edit") "Kasayı Düzenle" else if (kind == "delete") "Kasayı Sil" else "Hareketi Geri Al", fontSize = 21.sp, fontWeight = FontWeight.Black)
        error.value?.let { ErrorBanner(it) }
        // The spinner marks details still loading for edit and delete. A reversal needs no
        // details, and an error hides the spinner.
        if (kind != "reverse" && details == null && error.value == null) CircularProgressIndicator()
        if (kind == "edit" && details != null) {
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), enabled = pending.value == null, label = { Text("Kasa adı") })
            OutlinedTextField(currency.value, { currency.value = it }, Modifier.fillMaxWidth(), enabled = pending.value == null, label = { Text("Para birimi") }, singleLine = true)
            Text("Hareketi olan kasanın para birimi değiştirilemez.", color = Muted)
            // While a request is pending, the toggles are hidden and the fields above are
            // disabled, so the kept body cannot drift from what the form shows.
            if (pending.value == null) {
                ToggleRow("Aktif", active.value) { active.value = it }
                ToggleRow("Döviz için varsayılan", default.value) { default.value = it }
                ToggleRow("Web Order varsayılanı", webDefault.value) { webDefault.value = it }
                ToggleRow("Market varsayılanı", marketDefault.value) { marketDefault.value = it }
            }
        } else if (kind == "delete") {
            Text("${name.value} kasası silinecek. Yalnız kullanılmamış ve varsayılan olmayan kasalar silinebilir. Geçmişi olan kasayı pasife alabilirsiniz.")
        } else if (kind == "reverse") {
            Text("Hareket silinmeden ters kayıt oluşturulacak. Transferin iki tarafı birlikte geri alınır. Fatura ve ödeme bağlantılı işlemler ilgili belgeden iptal edilmelidir.")
        }
        // The button is enabled only when not saving and, except for a reversal, with details
        // loaded. For edit it also needs a non-blank name and a currency of exactly three capital
        // letters: "TRY" passes, while "try" or "TL" keep it disabled. Once pending exists, the
        // label switches to the retry wording.
        KobiButton({
            // A pending request is kept so that a retry resends the same request id and body.
            if (pending.value == null) {
                val id = UUID.randomUUID().toString()
                // Edit sends the trimmed name, the currency as typed, all four flags and the
                // rowVersion from details; delete sends only that rowVersion. For a reversal, the
                // body's operationId is the same UUID as the request id, so a retry repeats it
                // too.
                pending.value = id to if (kind == "edit") mapOf(
                    "name" to name.value.trim(),
                    "currencyCode" to currency.value,
                    "isActive" to active.value,
                    "isDefault" to default.value,
                    "isWebOrderDefault" to webDefault.value,
                    "isMarketplaceDefault" to marketDefault.value,
                    "rowVersion" to details?.text("rowVersion")
                ) else if (kind == "delete") mapOf("rowVersion" to details?.text("rowVersion")) else mapOf("operationId" to id)
            }
            // This runs on every press, first or retry. It clears the old error and raises saving,
            // which disables both buttons until the caller lowers it.
            error.value = null; saving.value = true
        }, Modifier.fillMaxWidth(), enabled = !saving.value && (kind == "reverse" || details != null) && (kind != "edit" || (name.value.isNotBlank() && currency.value.matches(Regex("[A-Z]{3}")))), content = { SaveActionLabel(if (saving.value) "İşleniyor…" else if (pending.value != null) "Aynı isteği tekrar dene" else if (kind == "edit") "Kaydet" else if (kind == "delete") "Kasayı sil" else "Geri almayı onayla") })
        // Closing is blocked while saving is raised, so the dialog cannot be dismissed in the
        // middle of a request.
        KobiOutlinedButton(close, Modifier.fillMaxWidth(), enabled = !saving.value) { Text("Kapat") }
    }
}
