/*
 * Renders one editable invoice line in a lazy list and writes edits back into shared Compose
 * state. Content finds the source document line for lines[index] and shows its product and
 * remaining quantity. Every input callback goes through editLine, which replaces the line and then
 * calls clearPreview with the estimate and loyalty states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

private class SourceInvoiceLineItem(
    private val optionsLines: List<JsonObject>,
    private val route: SourceInvoiceRoute,
    private val warehouses: Map<Long, String>,
    private val lines: MutableState<List<JsonObject>>,
    private val busy: MutableState<Boolean>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val line = lines.value[index]
        // Source document line this line was created from; the link key depends on the route.
        val source = optionsLines.firstOrNull {
            // The delivery flag is tested before order, so a route with both set matches on
            // sourceOrderLineId; any other route matches on deliveryLineId.
            sId(it, "id") == sId(line, if (route.delivery) "sourceOrderLineId" else if (route.order) "orderLineId" else "deliveryLineId")
        }
        // With no matching source line, the name, remaining quantity and unit all render as empty
        // text.
        Text(source?.let { sText(it, "productName") } ?: "", style = MaterialTheme.typography.titleMedium)
        Text("Kalan miktar · ${source?.let { sText(it, "remainingQuantity") } ?: ""} ${source?.let { sText(it, "unitSymbol") } ?: ""}")
        QuoteNumber(sText(line, "quantity"), if (route.delivery) "Sevk miktarı" else "Faturalama miktarı") {
            editLine(lines, busy, estimate, loyalty, index, line) { item -> item.addProperty("quantity", it) }
        }
        // Order routes edit only the line warehouse; all other routes edit the VAT entry mode and
        // manual discount rate instead.
        if (route.order) QuoteChoice("Satır deposu", sId(line, "warehouseId"), warehouses) { warehouseId -> editLine(lines, busy, estimate, loyalty, index, line) { it.addProperty("warehouseId", warehouseId) } }
        else {
            QuoteChoice("KDV girişi", sId(line, "vatEntryMode"), vatEntryModes) { mode -> editLine(lines, busy, estimate, loyalty, index, line) { it.addProperty("vatEntryMode", mode) } }
            QuoteNumber(sText(line, "manualDiscountRate"), "İndirim (%)") { rate -> editLine(lines, busy, estimate, loyalty, index, line) { it.addProperty("manualDiscountRate", rate) } }
        }
    }
}

fun editLine(lines: MutableState<List<JsonObject>>, busy: MutableState<Boolean>, estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>?>, index: Int, line: JsonObject, change: (JsonObject) -> Unit) {
    // Edits that arrive while busy is true are dropped, not queued.
    if (busy.value) return
    // The old list and the old JsonObject are left untouched, so the state always receives a new
    // list value.
    val next = lines.value.toMutableList(); next[index] = line.deepCopy().apply(change); lines.value = next; clearPreview(estimate, loyalty)
}

/**
 * Options for the VAT entry choice, keyed by the mode id stored in vatEntryMode.
 */
private val vatEntryModes = mapOf(1L to "Hariç", 2L to "Dahil", 3L to "Ekle")
