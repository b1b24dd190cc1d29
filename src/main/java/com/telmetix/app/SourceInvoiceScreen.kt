/*
 * Builds the screen that turns a source order or delivery note into a sales delivery note or sales
 * invoice, plus the route parser that decides whether a path and its filters open that screen. The
 * screen loads a form for the route path, keeps the editable input, lines and settlement parts in
 * Compose state, and posts them back to the same path plus an action suffix. Settlement and
 * loyalty responses are previews that any edit discards, and a confirm response is kept as the
 * created record. All loaded state is keyed on the route, session scope and base URL, and
 * responses that arrive after either of the last two changes are dropped.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sLong
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

internal val invoiceCurrencies = listOf("TRY", "USD", "EUR", "GBP")

/**
 * Payment labels by numeric code; the codes differ from settlementMethods, where 3 is bank
 * transfer rather than open account.
 */
internal val invoicePayments = mapOf(
    1L to "Nakit",
    2L to "Kredi kartı",
    3L to "Açık hesap",
    4L to "Çek",
    5L to "Senet",
)

/**
 * Settlement method labels by code, used by the settlement part dropdown in both directions. Each
 * label is distinct, so a label picked in the dropdown maps back to exactly one code.
 */
internal val settlementMethods = mapOf(
    1L to "Nakit",
    2L to "Kredi kartı",
    3L to "Havale / EFT",
    4L to "Açık hesap",
    5L to "Çek",
    6L to "Senet",
)

/**
 * Returns null for any path outside the three listed. For example
 * "/satis-faturalari/irsaliyeden-olustur" with filters {sourceDeliveryId=42} gives order false, id
 * 42 and a false third argument.
 */
internal fun sourceInvoiceRoute(path: String, filters: Map<String, String>): SourceInvoiceRoute? {
    // true when the source document is an order, false when it is a delivery note
    val order = when (path) {
        "/satis-irsaliyeleri/olustur" -> true
        "/satis-faturalari/irsaliyeden-olustur" -> false
        "/satis-faturalari/siparisten-olustur" -> true
        else -> return null
    }
    // Orders are identified by sourceOrderId and delivery notes by sourceDeliveryId.
    val key = if (order) "sourceOrderId" else "sourceDeliveryId"
    // The filters must hold exactly that one key, so an extra or a missing filter rejects the
    // route.
    if (filters.keys != setOf(key)) return null
    // Non-numeric values, "0" and negative ids such as "-3" all yield null.
    val id = filters[key]?.toLongOrNull()?.takeIf { it > 0L } ?: return null
    // The third argument is true only for the delivery note creation path.
    return SourceInvoiceRoute(order, id, path == "/satis-irsaliyeleri/olustur")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SourceInvoiceScreen(route: SourceInvoiceRoute, close: () -> Unit) {
    // The scope and base URL are captured once per composition so current() can later tell whether
    // they have changed.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // These states reset whenever the route, scope or base URL changes. The busy, dialog and
    // open-result flags below persist across such changes.
    var schema by remember(route, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var input by remember(route, identity, origin) { mutableStateOf(JsonObject()) }
    var lines by remember(route, identity, origin) { mutableStateOf<List<JsonObject>>(emptyList()) }
    var parts by remember(route, identity, origin) { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loadError by remember(route, identity, origin) { mutableStateOf<String?>(null) }
    var result by remember(route, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var settlement by remember(route, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var loyalty by remember(route, identity, origin) { mutableStateOf<List<JsonObject>>(emptyList()) }
    var busy by remember { mutableStateOf(false) }
    var confirmCreate by remember { mutableStateOf(false) }
    var openResult by remember { mutableStateOf(false) }

    // Responses are ignored once the session or server has changed.
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

    // Settlement and loyalty previews depend on the input, so every edit discards them.
    fun clearPreview() {
        settlement = null
        loyalty = emptyList()
    }

    // Edits apply to a deep copy, and the new object is assigned so state observers see the
    // change. Edits are ignored while a request is running.
    fun change(update: JsonObject.() -> Unit) {
        if (!busy) {
            input = input.deepCopy().apply(update)
            clearPreview()
        }
    }

    // Sends the current input and lines to the route path plus the action suffix. Nothing is sent
    // before the form has loaded, while another request is running, or after the session or server
    // has changed.
    fun call(action: String) {
        val form = schema ?: return
        // busy also serves as the re-entry guard, so a second tap during a request does nothing.
        if (busy || !current()) return
        busy = true
        loadError = null
        // The payload drops the options, settlementRegisters and expectedLoyalty members. It
        // replaces the lines member from the input with the edited lines.
        val payload = input.deepCopy().apply {
            remove("options")
            remove("settlementRegisters")
            remove("expectedLoyalty")
            // For delivery routes only lines with a positive quantity are sent. With quantities 5
            // and 0, only the first line goes out.
            add("lines", JsonArray().also { array ->
                lines.forEach { line ->
                    if (!route.delivery || line.sDecimal("quantity").signum() > 0) array.add(line)
                }
            })
            // Invoice routes also carry the settlement parts; delivery routes never send them.
            if (!route.delivery) add("settlementParts", JsonArray().also { rows -> parts.forEach { rows.add(it) } })
        }
        scope.launch {
            try {
                // The form's token travels with every action request.
                val response = ApiProvider.api.applySourceInvoice(
                    route.path + action,
                    form.sText("token"),
                    payload,
                )
                // "/settlement" and "/loyalty" fill the previews; any other action, such as
                // "/confirm", stores the response as the created record.
                if (current()) {
                    when (action) {
                        "/settlement" -> settlement = response
                        "/loyalty" -> loyalty = response.sRows("rows")
                        else -> result = response
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally when the scope is
                // cancelled.
                throw error
            } catch (error: Exception) {
                if (current()) loadError = userMessage(error, "Belge işlemi tamamlanamadı.")
            } finally {
                // busy is cleared even when the response was dropped or failed, so the form never
                // stays locked.
                busy = false
            }
        }
    }

    // Reloads the form whenever the route or session changes.
    LaunchedEffect(route, identity, origin) {
        try {
            val value = ApiProvider.api.sourceInvoiceForm(route.path)
            if (current()) {
                // input is set before schema, because the layout switches from the loading message
                // to the form as soon as schema is non-null.
                input = value.getAsJsonObject("input")
                lines = input.sRows("lines")
                schema = value
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (current()) {
                // This message stays visible in place of the form while schema is still null.
                loadError = userMessage(error, "Kaynak belge açılamadı.")
            }
        }
    }

    val created = result
    // Once the user asks to open the created record, its detail destination replaces the whole
    // screen. Closing it resets openResult and brings this screen back.
    if (openResult && created != null) {
        // The id of the created record is appended to the list path that matches the document
        // type.
        val prefix = if (route.delivery) "satis-irsaliyeleri" else "satis-faturalari"
        NativeDocumentDestination("/$prefix/${created.sId("id")}") { openResult = false }
        return
    }

    // Back navigation is blocked while a request is running.
    BackHandler { if (!busy) close() }
    Scaffold(
        topBar = {
            PremiumTopBar(
                when {
                    // delivery is checked first, so the delivery route keeps this title even
                    // though its order flag is also true.
                    route.delivery -> "Siparişten satış irsaliyesi"
                    route.order -> "Siparişten satış faturası"
                    else -> "İrsaliyeden satış faturası"
                },
                { if (!busy) close() },
            )
        },
    ) { padding ->
        val configured = schema
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (configured == null) {
                // Dismissing the error clears it, and the loading text is shown again.
                item { ErrorExplanation(loadError ?: "Kaynak belge açılıyor...", Modifier.fillMaxHeight()) { loadError = null } }
            } else {
                item {
                    ElevatedCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Source document fields are shown read-only: disabled, with a no-op
                            // change handler.
                            configured.sRows("sources").forEach { source ->
                                Text(source.sText("title"), style = MaterialTheme.typography.titleMedium)
                                Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp)) {
                                    sFieldArray(source, "fields").forEach { field ->
                                        OutlinedTextField(
                                            field.sText("value"),
                                            { }, Modifier.weight(1f),
                                            enabled = false, singleLine = true,
                                            label = { Text(field.sText("label")) },
                                            supportingText = { Text(field.sText("description")) },
                                        )
                                    }
                                }
                            }
                            // After loading, a request error is reported under the confirm key.
                            GlobalDocumentFormFeedback(
                                schema = configured,
                                errors = loadError?.let { mapOf("confirm" to it) } ?: emptyMap(),
                                message = "Kaynak satırlar sunucuda kilitlenecek.",
                            )
                        }
                    }
                }
                // Each line card edits a copy. The edited line replaces the element at its index
                // in a new list, and the previews are cleared.
                items(lines.size) { index ->
                    ElevatedCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            DynamicFields(configured, null, lines[index].deepCopy()) { value ->
                                lines = lines.toMutableList().also { it[index] = value }
                                clearPreview()
                            }
                        }
                    }
                }
                // Settlement parts are edited only on invoice routes, matching the payload built
                // in call().
                if (!route.delivery) {
                    item {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("Tahsilat / ödeme", style = MaterialTheme.typography.titleMedium)
                                // The server's note from the input summary is shown, with the
                                // built-in text used when it is empty.
                                Text(sObject(input, "summary").sText("afterNote").ifEmpty { "Kredi kartı ve çeklerde sistem son açık tutarı ekler; devir bilgisi varsa ayrı görünür." })
                                parts.forEachIndexed { index, row ->
                                    ElevatedCard(Modifier.fillMaxWidth()) {
                                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                            // A code missing from settlementMethods shows no
                                            // selection. A picked label is mapped back to its code
                                            // by searching the entries.
                                            DropdownField("Yöntem", settlementMethods[sLong(row, "paymentMethod")], settlementMethods.values.toList(), {
                                                parts = parts.toMutableList().also { list -> list[index] = row.deepCopy().apply { addProperty("paymentMethod", settlementMethods.entries.first { entry -> entry.value == it }.key) } }
                                                clearPreview()
                                            })
                                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                                // Amount and due date are stored exactly as typed,
                                                // as strings.
                                                OutlinedTextField(row.sText("amount"), { parts = parts.toMutableList().also { list -> list[index] = row.deepCopy().apply { addProperty("amount", it) } }; clearPreview() }, Modifier.weight(1f), singleLine = true, label = { Text("Tutar") })
                                                OutlinedTextField(row.sText("dueDate"), { parts = parts.toMutableList().also { list -> list[index] = row.deepCopy().apply { addProperty("dueDate", it) } }; clearPreview() }, Modifier.weight(1f), singleLine = true, label = { Text("Vade") })
                                            }
                                            // Removing a part keeps every other part in its
                                            // original order.
                                            OutlinedButton(onClick = { parts = parts.filterIndexed { currentIndex, _ -> currentIndex != index }; clearPreview() }, Modifier.fillMaxWidth()) { Text("Kaldır") }
                                        }
                                    }
                                }
                                // A new part starts as code 1 with an empty amount and due date.
                                OutlinedButton(onClick = { parts = parts + JsonObject().apply { addProperty("paymentMethod", 1); addProperty("amount", ""); addProperty("dueDate", "") }; clearPreview() }, Modifier.fillMaxWidth()) { Text("Yöntem ekle") }
                            }
                        }
                    }
                }
                item {
                    // The action bar edits the input through change(). "/confirm" first opens the
                    // dialog, and every other action is sent directly.
                    FormActionBar(configured, busy, ::change) { action ->
                        if (action == "/confirm") confirmCreate = true
                        else call(action)
                    }
                }
                // The settlement preview shows label/value pairs, then each returned row in its
                // own card.
                settlement?.let { preview ->
                    item {
                        Card {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Text("Tahsilat / ödeme özeti", style = MaterialTheme.typography.titleMedium)
                                sFieldArray(preview, "fields").forEach { field ->
                                    Row(Modifier.fillMaxWidth()) { Text(field.sText("label"), Modifier.weight(1f)); Text(field.sText("value")) }
                                }
                                preview.sRows("rows").forEach { row ->
                                    ElevatedCard(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) { DynamicRows(listOf(row)) } }
                                }
                            }
                        }
                    }
                }
                if (loyalty.isNotEmpty()) {
                    item { Text("Sadakat önizlemesi", style = MaterialTheme.typography.titleMedium) }
                    items(loyalty.size) { index ->
                        val row = loyalty[index]
                        ElevatedCard {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // The label falls back to loyaltyLabel when label is empty.
                                val label = row.sText("label").ifEmpty { row.sText("loyaltyLabel") }
                                Text(label, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    "Tahmini puan: ${row.sText("expectedEarnedPoints")} - Mevcut: ${row.sText("currentBalance")} - Yeni: ${row.sText("projectedBalance")}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                val status = row.sText("warning")
                                // Warnings use the error panel with a no-op dismiss, so they stay
                                // until the preview is cleared.
                                if (status.isNotEmpty()) ErrorExplanation(status) {}
                            }
                        }
                    }
                }
                // Shown only after a confirm or other non-preview action has returned a result.
                if (created != null) {
                    item { OutlinedButton({ openResult = true }, Modifier.fillMaxWidth()) { Text("Oluşturulan kaydı aç") } }
                }
            }
        }
    }
    // The dialog is the only path to "/confirm"; confirming closes it before sending.
    if (confirmCreate) {
        AlertDialog(
            onDismissRequest = { confirmCreate = false },
            title = { Text(if (route.delivery) "Satış irsaliyesini kesinleştir" else "Satış faturasını kesinleştir") },
            text = { Text(if (route.delivery) "Seçili sipariş miktarları sevk edilsin mi?" else "Kaynak belgedeki seçili miktarlar faturalandırılsın mı?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmCreate = false
                    call("/confirm")
                }) { Text("Kesinleştir") }
            },
            dismissButton = { TextButton(onClick = { confirmCreate = false }) { Text("Vazgeç") } },
        )
    }
}
