/*
 * Renders the stock-adjustment dialog body as a lazy list built from state holders given at
 * construction. Because invoke reads their values, any change the caller makes recomposes the
 * list, and the quantity fields write back into the shared quantities map. While loading, only the
 * header, any error and a loading row show. Otherwise it shows the warehouse and condition
 * pickers, one row per product, the reason field and the actions.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem

/**
 * Shares state by reference, so writes made here reach whoever created these holders.
 */
internal class StockAdjustmentDialog4Lambda1(
    internal val close: () -> Unit,
    internal val error: MutableState<String?>,
    internal val loading: MutableState<Boolean>,
    internal val warehouses: MutableState<List<OptionItem>>,
    internal val warehouseId: MutableState<Long>,
    internal val condition: MutableState<Int>,
    internal val products: MutableState<List<OptionItem>>,
    internal val balances: MutableState<List<JsonObject>>,
    internal val quantities: MutableState<Map<Long, String>>,
    internal val reason: MutableState<String>,
    internal val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
                LazyColumn(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    item { stockAdjustmentDialogHeader() }
                    (error.value)?.let { message ->
                        item { Text(message) }
                    }
                    if (loading.value) {
                        item { stockAdjustmentDialogLoading() }
                    }
                    // Complements the check above, so exactly one branch adds rows on each
                    // composition.
                    if (!loading.value) {
                        item { WarehouseField(warehouses, warehouseId) }
                        item { ConditionField(condition) }
                        item { stockAdjustmentDialogProductsHeader() }
                        // Keying by product id keeps each row's field state with its product when
                        // the list changes; LazyColumn rejects duplicate keys.
                        items(products.value, key = { it.id }) { option ->
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(text = option.name, modifier = androidx.compose.ui.Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.bodySmall)
                                // The figure is computed from balances, warehouseId and condition
                                // for this product id, then passed through
                                // stockAdjustmentDialogDisplay.
                                Text(text = stockAdjustmentDialogDisplay(stockAdjustmentDialogCurrent(balances, warehouseId, condition, option.id)), color = dashboardHighlight, fontWeight = FontWeight.Bold)
                                // Raw text is stored unparsed in a newly built map, and that new
                                // map is what notifies the state. For example, {5="2"} plus typing
                                // "3" for id 5 gives {5="23"}. A product with no entry shows an
                                // empty field.
                                OutlinedTextField(value = quantities.value[option.id].orEmpty(), onValueChange = { value -> quantities.value = quantities.value + (option.id to value) }, modifier = Modifier.width(105.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                            }
                        }
                        item { ReasonField(reason)(this) }
                        item { StockAdjustmentActions(close, saving, warehouseId, reason) }
                    }
        }
    }
}
