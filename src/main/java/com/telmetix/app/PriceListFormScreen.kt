package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
 * start day (the form's own items) and one price per product chosen with "Ürün seç".
 */
@Composable
fun PriceListFormScreen(listId: Long?, close: () -> Unit, saved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val type = remember { mutableStateOf(1) }
    val validFrom = remember { mutableStateOf(LocalDate.now().toString()) }
    val lines = remember { mutableStateOf<List<PriceLineState>>(emptyList()) }
    val pickerOpen = remember { mutableStateOf(false) }
    var products by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    val writeKey = remember { UUID.randomUUID().toString() }
    LaunchedEffect(Unit) {
        try {
            products = ApiProvider.api.priceListOptions().array("products")
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            error = userMessage(failure, "Fiyat listesi seçenekleri yüklenemedi.")
        }
    }
    BackHandler(onBack = close)
    Scaffold(topBar = { PremiumTopBar(if (listId == null) "Yeni fiyat listesi" else "Yeni fiyat versiyonu", close) }) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { message -> item { ErrorBanner(message) } }
            if (listId == null) {
                item { PriceListFormCodeItem(code) }
                item { PriceListFormNameItem(name) }
                item { PriceListFormTypeItem(type, lines) }
            }
            item { PriceListFormValidFromItem(validFrom) }
            item { PriceListFormPickerButtonItem(pickerOpen) }
            items(lines.value, key = PriceListFormLineKey) { line ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(line.name, Modifier.weight(1f))
                    OutlinedTextField(line.retail, { value -> lines.value = lines.value.map { if (it.key == line.key) it.copy(retail = value) else it } }, Modifier.width(120.dp), label = { Text("Fiyat") }, singleLine = true)
                    TextButton(PriceListFormRemoveLine(lines, line)) { Text("Kaldır") }
                }
            }
            item {
                KobiButton(
                    onClick = {
                        saving = true
                        error = null
                        scope.launch {
                            try {
                                val body = mapOf(
                                    "code" to code.value.trim(), "name" to name.value.trim(), "type" to type.value, "validFrom" to validFrom.value,
                                    "lines" to lines.value.map { mapOf("productId" to it.productId, "price" to it.retail.decimal()) },
                                )
                                if (listId == null) ApiProvider.api.createPriceList(writeKey, body) else ApiProvider.api.createPriceVersion(listId, writeKey, body)
                                saved()
                            } catch (cancel: CancellationException) {
                                throw cancel
                            } catch (failure: Exception) {
                                error = userMessage(failure, "Fiyat listesi kaydedilemedi.")
                            } finally {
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
        val chosen = lines.value.map { it.productId }.toSet()
        AlertDialog(
            onDismissRequest = { pickerOpen.value = false },
            confirmButton = { TextButton({ pickerOpen.value = false }) { Text("Kapat") } },
            title = { Text("Ürün seç") },
            text = {
                LazyColumn {
                    items(products.filter { it.long("id") !in chosen }, key = { it.long("id") }) { product ->
                        TextButton({
                            lines.value = lines.value + PriceLineState(productId = product.long("id"), code = product.text("code"), name = product.text("name"), retail = product.text("retailPrice").ifBlank { "0" })
                            pickerOpen.value = false
                        }) { Text(product.text("name")) }
                    }
                }
            },
        )
    }
}
