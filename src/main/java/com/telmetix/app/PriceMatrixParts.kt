package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import com.telmetix.app.data.sDecimal
import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.unit.dp

// The price-change screen's card, field, product header and load/error notices.

@Composable
internal fun PremiumCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** A labelled text field; [icon] names the field's symbol and is shown as its leading hint. */
@Composable
internal fun PremiumField(value: String, onValueChange: (String) -> Unit, label: String, icon: String, placeholder: String = "") {
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        placeholder = if (placeholder.isEmpty()) null else ({ Text(placeholder) }),
    )
}

/** A product's row in the matrix: its name, a staging box and the button that opens its rules. */
@Composable
internal fun PriceMatrixProductHeader(title: String, open: () -> Unit, openLabel: String, staged: Set<Long>, checked: Boolean, toggle: (Set<Long>) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = { toggle(staged) })
        Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        TextButton(open) { Text(openLabel) }
    }
}

internal object Invoice {
    /** While [error] is null a spinner with [loading]; else the error and a retry button. */
    @Composable
    fun BusyOrError(loading: String, error: String?, retryLabel: String, retry: () -> Unit) {
        if (error == null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CircularProgressIndicator()
                Text(loading)
            }
        } else {
            Text(error, color = MaterialTheme.colorScheme.error)
            TextButton(retry) { Text(retryLabel) }
        }
    }

    /** The error under a form, in a box with [radius] dp corners; nothing when there is none. */
    @Composable
    fun Notice(error: String?, radius: String) {
        if (error == null) return
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(radius.toInt().dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
            Text(error, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onErrorContainer)
        }
    }
}

// The price matrix's state reads and writes that its list rows and buttons call.
internal fun setApplyingAll(applyingAll: MutableState<Boolean>, value: Boolean) { applyingAll.value = value }
internal fun setConfirm(confirm: MutableState<Boolean>, value: Boolean) { confirm.value = value }
internal fun busyOf(busy: MutableState<Boolean>): Boolean = busy.value
internal fun rowsOf(rows: MutableState<List<JsonObject>>): List<JsonObject> = rows.value
internal fun searchOf(search: MutableState<String>): String = search.value

/** A rule changed in the open product: the rule of the same payment type is replaced in its rules; nothing while saving. */
internal fun matrixRuleChange(busy: MutableState<Boolean>, rows: MutableState<List<JsonObject>>, editing: MutableState<Long>, rules: List<Any?>): (JsonObject) -> Unit = { changed ->
    if (!busy.value) rows.value = rows.value.map { row ->
        if (row.sId("productId") != editing.value) row else row.deepCopy().apply {
            add("rules", JsonArray().also { array -> rules.forEach { rule -> (rule as JsonObject).let { array.add(if (it.sId("paymentType") == changed.sId("paymentType")) changed else it) } } })
        }
    }
}

/** A rule changed for the whole list: the global rule of the same payment type is replaced; nothing while saving. */
internal class PriceMatrixRuleAction(private val busy: MutableState<Boolean>, private val global: MutableState<List<JsonObject>>) : (JsonObject) -> Unit {
    override fun invoke(changed: JsonObject) {
        if (!busy.value) global.value = global.value.map { if (it.sId("paymentType") == changed.sId("paymentType")) changed else it }
    }
}

/** The open product's save: the product is staged (not on a classic list) and the confirmation opens. */
internal fun recordButtonClick(classic: Boolean, selected: JsonObject, staged: MutableState<Set<Long>>, editing: MutableState<Long>, confirm: MutableState<Boolean>): () -> Unit = {
    if (!classic) staged.value = staged.value + selected.sId("productId")
    editing.value = selected.sId("productId")
    confirm.value = true
}

internal fun editRowHeadline(row: JsonObject): @Composable () -> Unit = { Text(row.sText("name")) }

internal fun editRowClick(row: JsonObject, editing: MutableState<Long>): () -> Unit = { editing.value = row.sId("productId") }

internal fun editRowSupporting(row: JsonObject, classic: Boolean, staged: MutableState<Set<Long>>): @Composable () -> Unit = {
    Text(if (row.sId("productId") in staged.value) "Seçildi" else row.sText(if (classic) "code" else "barcode"))
}

/** Back on the price change: nothing while saving; first it leaves the open product or apply-all, then it closes. */
internal fun back(close: () -> Unit, busy: MutableState<Boolean>, receipt: MutableState<String>, editing: MutableState<Long>, applyingAll: MutableState<Boolean>, error: MutableState<String>) {
    if (busy.value) return
    if (receipt.value.isEmpty() && (editing.value != 0L || applyingAll.value)) { editing.value = 0L; applyingAll.value = false; error.value = "" } else close()
}

/** The price change's save, as the screen's own: the open product's row (or all rows) with the date, as a new version of the list. */
internal fun savePriceMatrix(classic: Boolean, scope: CoroutineScope, schema: MutableState<JsonObject?>, applyingAll: MutableState<Boolean>, editing: MutableState<Long?>, rows: MutableState<List<JsonObject>>, busy: MutableState<Boolean>, identity: MobileSessionScope, origin: String, error: MutableState<String?>, date: MutableState<String>, global: MutableState<List<JsonObject>>, path: String, saved: () -> Unit, receipt: MutableState<String?>) {
    val loaded = schema.value ?: return
    fun current() = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL
    val remembered = if (classic || applyingAll.value) null else editing.value
    val submitted = rows.value.filter { remembered == null || it.sId("productId") == remembered }
    if (busy.value || !current() || submitted.isEmpty()) return
    busy.value = true; error.value = null
    val body = loaded.getAsJsonObject("input").deepCopy()
    body.addProperty("validFrom", date.value)
    body.addProperty("submitMode", if (remembered == null) "all" else "row")
    body.addProperty("selectedProductId", remembered ?: 0L)
    body.add("rows", JsonArray().also { array -> submitted.forEach(array::add) })
    body.add("globalRules", JsonArray().also { array -> global.value.forEach(array::add) })
    scope.launch {
        try {
            val response = ApiProvider.api.savePriceMatrix(path, loaded.sText("token"), body)
            if (current()) { receipt.value = response.sText("message").ifBlank { "Yeni fiyat versiyonu oluşturuldu." }; saved() }
        } catch (cause: CancellationException) { throw cause } catch (failure: Exception) { if (current()) error.value = userMessage(failure, "Fiyat değişikliği kaydedilemedi.") }
        finally { busy.value = false }
    }
}

// The pieces of the price change's list body (PriceMatrixListContent): loading, error, receipt, date, the open
// product's rules and save, apply-all, search and product rows.
@Composable internal fun PriceMatrixLoadingContent() = Invoice.BusyOrError("Fiyat listesi yükleniyor…", null, "Tekrar dene") {}

@Composable internal fun PriceMatrixErrorContent(message: String, schema: MutableState<JsonObject?>, retry: MutableIntState) =
    Invoice.BusyOrError("Fiyat listesi yükleniyor…", message, "Tekrar dene") { schema.value = null; retry.intValue += 1 }

@Composable internal fun PriceMatrixReceiptContent(message: String, close: () -> Unit) = EmptyState("Değişiklik kaydedildi", message, "Tamam", "check_circle", close)

@Composable internal fun PriceMatrixDateContent(date: MutableState<String>, busy: MutableState<Boolean>) =
    PremiumField(date.value, { if (!busy.value) date.value = it }, "Geçerlilik tarihi", "date_range", placeholder = "yyyy-AA-gg")

/** The open product: its name and, on a classic list, its prices, changed in its row. */
@Composable internal fun PriceMatrixRuleContent(selected: JsonObject, classic: Boolean, rows: MutableState<List<JsonObject>>, editing: MutableState<Long?>, busy: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(selected.sText("productName"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
        TextButton({ if (!busy.value) editing.value = null }) { Text("Kapat") }
    }
    if (classic) listOf("purchasePrice" to "Alış fiyatı", "wholesalePrice" to "Toptan fiyatı", "retailPrice" to "Perakende fiyatı").forEach { (field, label) ->
        QuoteNumber(selected.sText(field), label) { value -> rows.value = rows.value.map { row -> if (row.sId("productId") != selected.sId("productId")) row else row.deepCopy().apply { addProperty(field, value) } } }
    }
}

internal fun PriceMatrixRuleKey(rule: JsonObject): Any = rule.sId("paymentType")
internal fun PriceMatrixRuleType(rule: JsonObject): Any? = null
internal fun PriceMatrixGlobalKey(rule: JsonObject): Any = rule.sId("paymentType")
internal fun PriceMatrixGlobalType(rule: JsonObject): Any? = null
internal fun PriceMatrixFilteredKey(row: JsonObject): Any = row.sId("productId")

/** One rule of the open product, replaced in its row's rules. */
@Composable internal fun PriceMatrixRuleRowItem(rules: List<JsonObject>, rule: JsonObject, busy: MutableState<Boolean>, rows: MutableState<List<JsonObject>>, editing: MutableState<Long?>, selected: JsonObject, index: Int) =
    MatrixRule(rule, selected.sDecimal("baseSalesPrice"), selected.sText("currencyCode")) { changed -> if (!busy.value) rows.value = rows.value.map { row -> if (row.sId("productId") != selected.sId("productId")) row else row.deepCopy().apply { getAsJsonArray("rules").set(index, changed) } } }

/** The open product's save: the product is staged (not on a classic list) and the confirmation opens. */
@Composable internal fun PriceMatrixConfirmRowContent(classic: Boolean, selected: JsonObject, staged: MutableState<Set<Long>>, editing: MutableState<Long?>, confirm: MutableState<Boolean>, busy: MutableState<Boolean>) =
    Button({ if (!classic) staged.value = staged.value + selected.sId("productId"); confirm.value = true }, enabled = !busy.value) { Text(if (classic) "Yeni fiyat versiyonu oluştur" else "Kaydet") }

@Composable internal fun PriceMatrixApplyAllContent(confirm: MutableState<Boolean>, busy: MutableState<Boolean>, rows: MutableState<List<JsonObject>>) =
    Button({ confirm.value = true }, enabled = !busy.value && rows.value.isNotEmpty()) { Text("Tümüne yeni versiyon uygula") }

/** The product search, then the way to the whole list: apply-all, or on a classic list the confirmation. */
@Composable internal fun PriceMatrixSearchContent(search: MutableState<String>, classic: Boolean, applyingAll: MutableState<Boolean>, confirm: MutableState<Boolean>, busy: MutableState<Boolean>, rows: MutableState<List<JsonObject>>) {
    PremiumField(search.value, { search.value = it }, "Ürün ara", "search")
    if (classic) Button({ confirm.value = true }, enabled = !busy.value && rows.value.isNotEmpty()) { Text("Yeni fiyat versiyonu oluştur") }
    else TextButton({ applyingAll.value = true }, enabled = !busy.value && rows.value.isNotEmpty()) { Text("Tüm ürünlere uygula") }
}

@Composable internal fun PriceMatrixEmptyContent() = EmptyState("Ürün bulunamadı")

/** A product's row: opens its rules; a staged one says so. */
@Composable internal fun PriceMatrixFilteredItem(filtered: List<JsonObject>, busy: MutableState<Boolean>, editing: MutableState<Long?>, classic: Boolean, staged: MutableState<Set<Long>>, row: JsonObject) =
    ListItem(
        headlineContent = { Text(row.sText("productName")) },
        modifier = Modifier.clickable(enabled = !busy.value) { editing.value = row.sId("productId") },
        supportingContent = { Text(if (row.sId("productId") in staged.value) "Seçildi" else row.sText("productCode")) },
    )
