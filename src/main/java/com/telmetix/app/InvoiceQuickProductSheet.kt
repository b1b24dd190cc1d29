/*
 * Collects a new product's name, unit and VAT rate and hands them, with the sheet's state holders,
 * to InvoiceQuickProductSaveAction. All state is remembered without keys, so it lasts for as long
 * as the sheet stays composed. The operation id is drawn once per sheet, so every save press from
 * the same sheet passes the same string unless the action replaces it. Save is enabled only when
 * the sheet is not busy and the name is not blank, and the name is trimmed before it is passed on.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The quick product sheet of a sales invoice line: a new product's name, unit and VAT rate, saved
 * through InvoiceQuickProductSaveAction; the saved product is handed to the line.
 */
@Composable
internal fun InvoiceQuickProductSheet(options: JsonObject, currency: String, close: () -> Unit, saved: (JsonObject) -> Unit) {
    val scope = rememberCoroutineScope()
    val text = remember { mutableStateOf("") }
    // Takes the options' defaultVatRate and uses "20" when that key is missing or blank; the field
    // then keeps the text exactly as typed, with no parsing here.
    val vat = remember { mutableStateOf(options.text("defaultVatRate", "20")) }
    // Starts on the first unit's id, or 0 when the units array is missing or empty or the first id
    // is unreadable.
    val unitId = remember { mutableStateOf(options.array("units").firstOrNull()?.long("id") ?: 0L) }
    val error = remember { mutableStateOf<String?>(null) }
    val pending = remember { mutableStateOf<Map<String, Any?>?>(null) }
    // A random UUID, made at first composition and kept across recompositions.
    val operation = remember { mutableStateOf(UUID.randomUUID().toString()) }
    val busy = remember { mutableStateOf(false) }
    val createdId = remember { mutableStateOf<Long?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(), label = { Text("Ürün adı") }, singleLine = true)
        // The chosen unit's id replaces unitId.
        JsonPicker("Birim", options.array("units"), unitId.value) { unitId.value = it }
        OutlinedTextField(vat.value, { vat.value = it }, Modifier.fillMaxWidth(), label = { Text("KDV oranı") }, singleLine = true)
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cancel is locked while busy.
            TextButton(InvoiceQuickProductCloseAction(close), enabled = !busy.value) { Text("Vazgeç") }
            // Rebuilt on each composition, so it always carries the current trimmed name.
            Button(
                InvoiceQuickProductSaveAction(text.value.trim(), currency, scope, vat, error, pending, operation, unitId, busy, createdId, saved),
                enabled = !busy.value && text.value.isNotBlank(),
            ) { with(InvoiceQuickProductSaveButtonLabel(busy)) { invoke() } }
        }
    }
}
