/*
 * Shows and saves a price list's matrix for one list id. It loads the matrix from the API into
 * Compose state, lets the user edit it, confirms the validity date in a dialog, then posts a new
 * version. Load and save results are applied only while the captured scope and base URL still
 * match `ApiProvider`. Non-classic lists edit per-product payment rules, and the submit scope (one
 * row, staged rows or all rows) comes from `editing`, `staged` and `applyingAll`. Classic lists
 * (input type 2) edit four price fields on the loaded input object.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Maps payment-type ids to display labels; `MatrixRule` titles each rule with this, showing empty
 * text for an unknown id.
 */
internal val pricePaymentTypes = mapOf(
    1L to "Perakende nakit", 2L to "Toptan nakit", 3L to "Perakende kredi kartı",
    4L to "Açık hesap", 5L to "Çek", 6L to "Senet",
)

/**
 * Keys are property names on the loaded input and values are their labels; `mapOf` keeps insertion
 * order, so the fields render in this order.
 */
private val classicFields = mapOf(
    "purchasePrice" to "Alış fiyatı",
    "wholesalePrice" to "Toptan fiyatı",
    "retailPrice" to "Perakende fiyatı",
    "marketPrice" to "Market fiyatı",
)

/**
 * Returns the id only for an exact path such as "/fiyat-listeleri/42/fiyat-degisikligi" (42);
 * leading zeros don't match, and a number too large for Long gives null.
 */
fun priceMatrixId(path: String): Long? =
    Regex("""^/fiyat-listeleri/([1-9][0-9]*)/fiyat-degisikligi$""")
        .matchEntire(path)?.groupValues?.get(1)?.toLongOrNull()

@Composable
fun NativePriceMatrixScreen(id: Long, close: () -> Unit, saved: () -> Unit = {}) {
    // Scope and base URL are captured at composition, so `current()` turns false once either
    // changes and late responses are dropped.
    val scope = ApiProvider.currentScope
    val baseURL = ApiProvider.baseURL
    val coroutines = rememberCoroutineScope()
    fun current() = scope == ApiProvider.currentScope && baseURL == ApiProvider.baseURL
    val path = "api/v1/business/price-lists/$id/matrix"
    // Keyed state resets when the id, scope or base URL changes; `busy` and `retry` are not keyed
    // and keep their values.
    val schema = remember(id, scope, baseURL) { mutableStateOf<JsonObject?>(null) }
    val rows = remember(id, scope, baseURL) { mutableStateOf<List<JsonObject>>(emptyList()) }
    val globalRules = remember(id, scope, baseURL) { mutableStateOf<List<JsonObject>>(emptyList()) }
    val validFrom = remember(id, scope, baseURL) { mutableStateOf("") }
    val search = remember(id, scope, baseURL) { mutableStateOf("") }
    val editing = remember(id, scope, baseURL) { mutableStateOf<Long?>(null) }
    val staged = remember(id, scope, baseURL) { mutableStateOf<Set<Long>>(emptySet()) }
    val applyingAll = remember(id, scope, baseURL) { mutableStateOf(false) }
    val confirm = remember(id, scope, baseURL) { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember(id, scope, baseURL) { mutableStateOf<String?>(null) }
    val receipt = remember(id, scope, baseURL) { mutableStateOf<String?>(null) }
    val retry = remember { mutableIntStateOf(0) }
    // Back is ignored while a save runs. After a save it closes, and from an open product or
    // selection it returns to the list.
    fun back() {
        if (busy.value) return
        when {
            receipt.value != null -> close()
            editing.value != null || applyingAll.value -> { editing.value = null; applyingAll.value = false; error.value = null }
            else -> close()
        }
    }
    // Price lists of type 2 use the classic field form instead of payment rules.
    val classic = schema.value?.getAsJsonObject("input")?.let { it.sId("type") == 2L } == true
    // Reruns whenever `retry` is incremented by the retry button; a `CancellationException` is
    // rethrown so cancellation is not reported as a failure.
    LaunchedEffect(id, scope, baseURL, retry.intValue) {
        try {
            val loaded = ApiProvider.api.loadPriceMatrix(path)
            if (current()) {
                val loadedInput = loaded.getAsJsonObject("input")
                // `rows` and `globalRules` become the editable copies, while `schema` keeps the
                // loaded input that `save` compares against.
                rows.value = loadedInput.sRows("rows"); globalRules.value = loadedInput.sRows("globalRules"); validFrom.value = loadedInput.sText("validFrom")
                schema.value = loaded; error.value = null
            }
        } catch (error: CancellationException) { throw error } catch (failure: Exception) { if (current()) error.value = userMessage(failure, "Fiyat listesi açılamadı.") }
    }
    fun save() {
        // Example: product 7 open on a non-classic list gives `remembered` 7 and one submitted
        // row. With three products staged out of five, `applyingAll` is true and the rows come
        // from the loaded input, where only staged products take their edited versions.
        val loaded = schema.value ?: return
        // Only the edited product is submitted unless the change applies to the whole list.
        // Applied to the selected products, every other product goes as it was loaded.
        val remembered = if (classic || applyingAll.value) null else editing.value
        val submitted = if (applyingAll.value) loaded.getAsJsonObject("input").sRows("rows").map { original -> rows.value.firstOrNull { it.sId("productId") == original.sId("productId") && it.sId("productId") in staged.value } ?: original }
            else rows.value.filter { remembered == null || it.sId("productId") == remembered }
        // Nothing is sent while busy, after a scope or URL switch, or when no row matched.
        if (busy.value || !current() || submitted.isEmpty()) return
        busy.value = true; error.value = null
        // The copy keeps the added properties off the loaded schema; classic field edits are
        // included because they were written into this input object.
        val body = loaded.getAsJsonObject("input").deepCopy()
        body.addProperty("validFrom", validFrom.value)
        // "row" pairs with the edited product id; "all" sends 0 as `selectedProductId`.
        body.addProperty("submitMode", if (remembered == null) "all" else "row")
        body.addProperty("selectedProductId", remembered ?: 0L)
        // The row objects themselves are added, carrying each product's payment-rule edits.
        body.add("rows", JsonArray().also { array -> submitted.forEach(array::add) })
        body.add("globalRules", JsonArray().also { array -> globalRules.value.forEach(array::add) })
        coroutines.launch {
            try {
                // The token comes from the top level of the loaded response, not from its input.
                val response = ApiProvider.api.savePriceMatrix(path, loaded.sText("token"), body)
                // Setting `receipt` switches the list to the success card; a blank message falls
                // back to the default text.
                if (current()) { receipt.value = response.sText("message").ifBlank { "Yeni fiyat versiyonu oluşturuldu." }; saved() }
            } catch (error: CancellationException) { throw error } catch (failure: Exception) { if (current()) error.value = userMessage(failure, "Fiyat değişikliği kaydedilemedi.") }
            finally { busy.value = false }
        }
    }
    BackHandler { back() }
    Scaffold(topBar = { PremiumTopBar("Fiyat değişikliği", ::back) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The branches are tried in order: spinner, success card, loading or error with retry,
            // then the editor.
            if (busy.value && schema.value == null) { item { Spacer(Modifier.height(48.dp)); Box(contentAlignment = Alignment.Center) { CircularProgressIndicator() } } }
            else if (receipt.value != null) item(contentType = "quote") { PremiumCard { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { EmptyState("Değişiklik kaydedildi", "Yeni fiyat versiyonu oluşturuldu.", "Tamam", "check_circle", ::back) } } }
            else if (schema.value == null) item(contentType = "quote") { PremiumCard { Invoice.BusyOrError("Fiyat listesi yükleniyor…", error.value, "Tekrar dene") { error.value = null; retry.intValue += 1 } } }
            else item(contentType = "quote") {
                val input = schema.value!!.getAsJsonObject("input")
                PremiumCard {
                    PremiumField(validFrom.value, { validFrom.value = it }, "Geçerlilik tarihi", "date_range", placeholder = "yyyy-AA-gg")
                    if (classic) {
                        classicFields.keys.forEach { field ->
                            QuoteNumber(input.sText(field), classicFields[field] ?: field) { input.addProperty(field, it) }
                            Spacer(Modifier.height(8.dp))
                        }
                        // Every classic save submits all rows with `submitMode` "all", since
                        // `remembered` is null for classic lists.
                        Button({ confirm.value = true }, Modifier.fillMaxWidth().height(58.dp), enabled = !busy.value && validFrom.value.isNotBlank(), shape = RoundedCornerShape(22.dp)) { Icon(Icons.Rounded.Done, null); Spacer(Modifier.width(8.dp)); Text("Yeni fiyat versiyonu oluştur") }
                    } else {
                        // The list currency is the fallback when a product has no `currencyCode`
                        // of its own.
                        val currency = input.getAsJsonObject("currency").sText("code")
                        Text("Seçildiğinde tüm ürünlere; seçilmediğinde yalnız değiştirilen ürünlere uygulanır.", style = MaterialTheme.typography.bodySmall, color = Color(0xFF667085))
                        // Any search change drops the selection, the open product and a pending
                        // confirmation, so the submit scope never covers hidden rows.
                        PremiumField(search.value, { search.value = it; applyingAll.value = false; staged.value = emptySet(); confirm.value = false; editing.value = null }, "Ürün ara", "search")
                        rows.value.filter { search.value.isBlank() || it.sText("name").contains(search.value, ignoreCase = true) || it.sText("barcode").contains(search.value) }.forEach { product ->
                            val productId = product.sId("productId")
                            PremiumCard {
                                // Tapping the header opens or closes this product and leaves bulk
                                // mode. The last callback toggles this product's id in the set it
                                // receives and clears any pending confirmation.
                                PriceMatrixProductHeader(product.sText("name"), { applyingAll.value = false; editing.value = if (editing.value == productId) null else productId; error.value = null }, "Aç", staged.value, productId in staged.value) {
                                    updated -> staged.value = if (productId in updated) updated - productId else updated + productId; applyingAll.value = false; confirm.value = false; error.value = null
                                }
                                if (editing.value == productId) {
                                    // A missing base price is treated as a zero base for the
                                    // sale preview.
                                    val base = product.sDecimal("baseSalesPrice") ?: BigDecimal.ZERO
                                    // Each rule edit replaces this product's row with a deep copy
                                    // in which the rule of the same `paymentType` is swapped for
                                    // the changed rule.
                                    product.getAsJsonArray("paymentRules")?.forEach { value ->
                                        val rule = value.asJsonObject
                                        // Replaces the product in rows with a copy whose rule of
                                        // the changed copy's paymentType is that copy.
                                        MatrixRule(rule, base, product.sText("currencyCode").ifBlank { currency }) { changed -> rows.value = rows.value.map { row -> if (row.sId("productId") != productId) row else row.deepCopy().apply { getAsJsonArray("paymentRules").set(getAsJsonArray("paymentRules").indexOfFirst { it.asJsonObject.sId("paymentType") == changed.sId("paymentType") }, changed) } } }
                                    }
                                    // `applyingAll` was cleared when the product was opened, so
                                    // confirming here submits only this row.
                                    Button({ confirm.value = true }, Modifier.fillMaxWidth().height(54.dp), enabled = !busy.value && validFrom.value.isNotBlank(), shape = RoundedCornerShape(20.dp)) { Text("Kaydet") }
                                }
                            }
                        }
                        // The bulk button appears only while no product is open, so `save` sees
                        // `editing` as null.
                        if (editing.value == null) {
                            // Example: 2 of 5 products staged gives true, so only staged rows
                            // change. With all 5 staged or none, it is false and every current row
                            // is sent.
                            val submitSelected = staged.value.isNotEmpty() && staged.value.size < rows.value.size
                            Button({ applyingAll.value = submitSelected; confirm.value = true; error.value = null }, Modifier.fillMaxWidth().height(60.dp), enabled = rows.value.isNotEmpty() && validFrom.value.isNotBlank() && !busy.value, shape = RoundedCornerShape(24.dp), elevation = ButtonDefaults.buttonElevation(0.dp, 0.dp, 0.dp)) { Icon(Icons.Rounded.AutoAwesome, null); Spacer(Modifier.width(8.dp)); Text(if (submitSelected) "Seçilenlere yeni versiyon uygula" else if (staged.value.isNotEmpty()) "Seçilenleri temizle" else "Tümüne yeni versiyon uygula", maxLines = 1, overflow = TextOverflow.Ellipsis) }
                            Text("İşlemi başlatmadan önce tarih ve kapsam onaylanır.", Modifier.fillMaxWidth(), style = MaterialTheme.typography.bodySmall, color = Color(0xFF667085), textAlign = TextAlign.Center)
                        }
                    }
                    // Shows the current load or save error under the form.
                    Invoice.Notice(error.value, "22")
                }
            }
        }
    }
    // Only confirming calls `save`. Dismissing resets `applyingAll` on classic lists only, and the
    // dialog text repeats the chosen validity date.
    if (confirm.value) AlertDialog(onDismissRequest = { confirm.value = false; if (classic) applyingAll.value = false }, confirmButton = { TextButton(onClick = { confirm.value = false; save() }) { Text("Onayla") } }, dismissButton = { TextButton(onClick = { confirm.value = false; if (classic) applyingAll.value = false }) { Text("Vazgeç") } }, title = { Text("Değişiklikler uygulansın mı?") }, text = { Text("Değişiklikler ${validFrom.value} tarihinden itibaren uygulansın mı?") })
}

/**
 * Renders one payment rule's calculation type and discount inputs. Every edit hands a modified
 * deep copy of the rule to `change` rather than mutating it. When a base is given, it also
 * previews the resulting sale price, subtracting either a flat amount or a percentage of the base.
 */
@Composable
internal fun MatrixRule(rule: JsonObject, base: BigDecimal?, currency: String, change: (JsonObject) -> Unit) {
    val payment = rule.sId("paymentType")
    Text(pricePaymentTypes[payment] ?: "", style = MaterialTheme.typography.titleSmall)
    QuoteChoice("İndirim biçimi", rule.sId("calculationType"), mapOf(1L to "Tutar", 2L to "Yüzde"), { value -> change(rule.deepCopy().apply { addProperty("calculationType", value) }) })
    QuoteNumber(rule.sText("discountValue"), "İndirim", { value -> change(rule.deepCopy().apply { addProperty("discountValue", value) }) })
    if (base != null) {
        val value = rule.sDecimal("discountValue")
        // Type 2 treats the value as a percent, so base 200 and 15 give 200 − 30.00 = 170.00.
        // Otherwise it is an amount: 200 − 250 is floored at 0.00. The result is rounded half-up
        // to 2 decimals.
        val sale = base.subtract(if (rule.sId("calculationType") == 2L) base.multiply(value).movePointLeft(2) else value).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)
        Text("Satış fiyatı · $sale $currency")
    }
}
