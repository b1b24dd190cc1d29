/*
 * Renders the editor for one return line: a product heading, the returnable amount, a decimal
 * quantity field, warehouse and stock-condition pickers, and close and accept buttons. Each input
 * callback receives line and editingReturnLine, and the stock-condition one publishes a modified
 * copy rather than changing line, so the fields show new values only once this content is built
 * again from that copy. Accept writes line into the lines list by matching sourceLineId and then
 * clears the editor, while close only clears it.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal class SalesReturnLineContent(
    private val line: com.telmetix.app.ReturnSourceLineState,
    private val editingReturnLine: androidx.compose.runtime.MutableState<com.telmetix.app.ReturnSourceLineState?>,
    private val warehouses: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val lines: androidx.compose.runtime.MutableState<List<com.telmetix.app.ReturnSourceLineState>>
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("${line.productCode} · ${line.productName}", style = MaterialTheme.typography.titleMedium)
            Text("İade edilebilir miktar: ${line.returnableQuantity} ${line.unitSymbol}", color = com.telmetix.app.dashboardMuted)
            // The field shows the raw quantity text as typed, and the number is checked only to
            // decide whether accept is enabled.
            OutlinedTextField(
                value = line.quantity,
                onValueChange = com.telmetix.app.SalesReturnQuantityChanged(line, editingReturnLine),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("İade miktarı") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
            // A line with no warehouse yet is passed to the picker as id 0L.
            JsonPicker(
                label = "Hedef depo",
                items = warehouses.value,
                selectedId = line.warehouseId ?: 0L,
                true,
                onSelected = com.telmetix.app.SalesReturnWarehouseChanged(line, editingReturnLine)
            )
            // The stock condition is an Int chosen from stockConditionOptions.
            com.telmetix.app.SimplePicker(
                "Stok durumu",
                com.telmetix.app.stockConditionOptions,
                line.stockCondition,
                com.telmetix.app.SalesReturnStockConditionChanged(line, editingReturnLine)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Closing leaves the lines list as it was, so any edits made in this session are
                // dropped.
                IconButton(onClick = com.telmetix.app.SalesReturnCancelEdit(editingReturnLine)) {
                    Icon(Icons.Default.Close, contentDescription = "Kapat")
                }
                // Saving is allowed only for a positive quantity within the returnable amount
                val valid = decimalOrNull(line.quantity)?.let { it > 0.0 && it <= line.returnableQuantity } == true
                // Example: with returnableQuantity 5, the text "3" enables accept, while "0" or
                // "5.5" leaves it disabled, and so does any text for which decimalOrNull gives
                // null, because null == true is false. Saving stores line exactly as this content
                // was built with it.
                IconButton(
                    enabled = valid,
                    onClick = com.telmetix.app.SalesReturnSaveLine(lines, line, editingReturnLine)
                ) {
                    Icon(Icons.Default.Done, contentDescription = "Kabul et")
                }
            }
        }
    }
}
