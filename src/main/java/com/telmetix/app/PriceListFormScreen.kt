/*
 * Shows a form that creates a new price list, or a new price version of the list named by listId,
 * and posts it. Product options load once on entry. The picker dialog adds each chosen product as
 * a PriceLineState, seeding its prices from the product. Each line's fields edit that line in the
 * shared lines state by its key. On save, the header values and every line, shaped by
 * priceLineBody for the current type, go to one of two create calls, and saved runs only after
 * that call returns.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * A new price list, or with [listId] a new price version of it: the list's code, name, type and
 * start day (the form's own items) and the prices of each product chosen with "Ürün seç": on a
 * payment-based list its base and purchase price and a discount per payment type, on a classic
 * list its base, purchase, wholesale and retail prices, each in the line's currency.
 */
@Composable
fun PriceListFormScreen(listId: Long?, close: () -> Unit, saved: () -> Unit) {
    // This scope ends with the composition, so a save still running is cancelled when the screen
    // leaves.
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    // Type 1 selects the payment-based fields and body; any other value selects the classic ones,
    // both here and in priceLineBody.
    val type = remember { mutableStateOf(1) }
    // LocalDate.toString gives ISO yyyy-MM-dd, so the start day defaults to today in that form and
    // is sent as validFrom unchanged.
    val validFrom = remember { mutableStateOf(LocalDate.now().toString()) }
    val lines = remember { mutableStateOf<List<PriceLineState>>(emptyList()) }
    val pickerOpen = remember { mutableStateOf(false) }
    var products by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    // The key is remembered for the screen's lifetime, so a retry after a failed save sends the
    // same key as the first attempt.
    val writeKey = remember { UUID.randomUUID().toString() }
    // This runs once per screen. On failure, products stays empty, so the picker dialog lists
    // nothing until the screen is opened again.
    LaunchedEffect(Unit) {
        try {
            products = ApiProvider.api.priceListOptions().array("products")
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so that leaving the screen is not shown as a load error.
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Fiyat listesi seçenekleri yüklenemedi.")
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (listId == null) "Yeni fiyat listesi" else "Yeni fiyat versiyonu", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { message -> item { ErrorBanner(message) } }
            // With a listId these items are hidden, so code and name stay blank and type stays 1.
            // They are still sent in the body, and the lines show the payment-based fields.
            if (listId == null) {
                item { PriceListFormCodeItem(code) }
                item { PriceListFormNameItem(name) }
                item { PriceListFormTypeItem(type, lines) }
            }
            item { PriceListFormValidFromItem(validFrom) }
            item { PriceListFormPickerButtonItem(pickerOpen) }
            items(lines.value, key = PriceListFormLineKey) { line ->
                val edit = { change: PriceLineState.() -> PriceLineState -> lines.value = lines.value.map { if (it.key == line.key) it.change() else it } }
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(line.name, Modifier.weight(1f))
                        TextButton(PriceListFormRemoveLine(lines, line)) { Text("Kaldır") }
                    }
                    if (type.value == 1) {
                        // Each argument is ("label" to value) to callback, matching
                        // PriceLineFields. A payment-based list edits first and second, while a
                        // classic list edits base and purchase, so values typed under one type are
                        // not shown under the other.
                        PriceLineFields("Para birimi" to line.currencyCode to { value: String -> edit { copy(currencyCode = value) } }, "Baz fiyat" to line.first to PriceListFormLineFirstEdit(lines, line), "Alış fiyatı" to line.second to PriceListFormLineSecondEdit(lines, line))
                        // One discount per payment type (1-6), in percent of the base price.
                        line.discounts.chunked(3).forEachIndexed { row, discounts ->
                            PriceLineFields(*discounts.mapIndexed { column, discount -> val index = row * 3 + column
                                "${pricePaymentTypes[index + 1L]} %" to discount to { value: String -> edit { copy(discounts = this.discounts.toMutableList().also { it[index] = value }) } }
                            }.toTypedArray())
                        }
                    } else {
                        // Classic lines use two rows: currency and base first, then purchase,
                        // wholesale and retail.
                        PriceLineFields("Para birimi" to line.currencyCode to { value: String -> edit { copy(currencyCode = value) } }, "Baz fiyat" to line.base to { value: String -> edit { copy(base = value) } })
                        PriceLineFields("Alış fiyatı" to line.purchase to { value: String -> edit { copy(purchase = value) } }, "Toptan fiyatı" to line.wholesale to { value: String -> edit { copy(wholesale = value) } }, "Perakende fiyatı" to line.retail to { value: String -> edit { copy(retail = value) } })
                    }
                }
            }
            item {
                // The button is disabled while saving, when there are no lines, or, for a new
                // list, when the code or name is blank after trimming.
                KobiButton(
                    onClick = {
                        saving = true
                        error = null
                        scope.launch {
                            try {
                                // Each line is shaped by priceLineBody. On type 1, discount index
                                // 0 becomes paymentType 1, with calculationType 2.
                                val body = mapOf(
                                    "code" to code.value.trim(), "name" to name.value.trim(), "type" to type.value, "validFrom" to validFrom.value,
                                    "lines" to lines.value.map { line -> priceLineBody(line, type.value) },
                                )
                                // A null listId creates the list; otherwise a version of that list
                                // is created, both with the same write key.
                                if (listId == null) ApiProvider.api.createPriceList(writeKey, body) else ApiProvider.api.createPriceVersion(listId, writeKey, body)
                                // Runs only when the create call returned without throwing. Any
                                // failure stays on the form with its message.
                                saved()
                            } catch (cancel: CancellationException) {
                                throw cancel
                            } catch (failure: Exception) {
                                error = userMessage(failure, "Fiyat listesi kaydedilemedi.")
                            } finally {
                                // Re-enables the button whether the save succeeded, failed or was
                                // cancelled.
                                saving = false
                            }
                        }
                    },
                    enabled = !saving && lines.value.isNotEmpty() && (listId != null || (code.value.isNotBlank() && name.value.isNotBlank())),
                ) { Text(if (saving) "Kaydediliyor…" else "Kaydet") }
            }
        }
    }
    if (pickerOpen.value) {
        // Ids already among the lines are filtered out below, so each product can be added at most
        // once.
        val chosen = lines.value.map { it.productId }.toSet()
        AlertDialog(
            onDismissRequest = { pickerOpen.value = false },
            confirmButton = { TextButton({ pickerOpen.value = false }) { Text("Kapat") } },
            title = { Text("Ürün seç") },
            text = {
                LazyColumn {
                    // Items are keyed by product id, which the chosen filter keeps unique within
                    // the list.
                    items(products.filter { it.long("id") !in chosen }, key = { it.long("id") }) { product ->
                        TextButton({
                            // A blank sales price becomes "0". It seeds both base and first, so
                            // either list type starts from the product's sales price; the currency
                            // defaults to TRY.
                            val price = product.text("salesPrice").ifBlank { "0" }
                            lines.value = lines.value + PriceLineState(productId = product.long("id"), code = product.text("code"), name = product.text("name"), currencyCode = product.text("currencyCode").ifBlank { "TRY" }, base = price, retail = product.text("retailPrice").ifBlank { "0" }, first = price)
                            // Closes the dialog after one product is added; the picker must be
                            // reopened for each further product.
                            pickerOpen.value = false
                        }) { Text(product.text("name")) }
                    }
                }
            },
        )
    }
}

/** Text fields side by side, each a (label to value) to change. */
@Composable
private fun PriceLineFields(vararg fields: Pair<Pair<String, String>, (String) -> Unit>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Every field gets weight 1f, so the fields in a row share its width equally.
        fields.forEach { (field, change) -> OutlinedTextField(field.second, change, Modifier.weight(1f), label = { Text(field.first) }, singleLine = true) }
    }
}

/**
 * A line as the list's versions keep it: a payment-based list's base and purchase price with its
 * rules (a percent discount per payment type), a classic list's base, purchase, wholesale and retail prices.
 */
private fun priceLineBody(line: PriceLineState, type: Int): Map<String, Any?> = if (type == 1) mapOf(
    "productId" to line.productId, "currencyCode" to line.currencyCode.trim(),
    "baseSalesPrice" to line.first.decimal(), "purchasePrice" to line.second.decimal(),
    "rules" to line.discounts.mapIndexed { index, discount -> mapOf("paymentType" to index + 1, "calculationType" to 2, "discountValue" to discount.decimal()) },
) else mapOf(
    "productId" to line.productId, "currencyCode" to line.currencyCode.trim(), "baseSalesPrice" to line.base.decimal(),
    "purchasePrice" to line.purchase.decimal(), "wholesalePrice" to line.wholesale.decimal(), "retailPrice" to line.retail.decimal(),
)
