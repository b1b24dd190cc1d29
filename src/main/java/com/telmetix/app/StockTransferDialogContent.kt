/*
 * Builds the stock transfer dialog as one lazy column from state holders that the caller owns.
 * Each row reads and writes those shared MutableState values, so a choice made in one picker shows
 * up at once in the others and in the confirm button's check. The warehouse and product sections
 * come from helpers that return LazyListScope extensions, which are applied here in display order.
 * Confirming sets the saving flag and nothing more.
 */
package com.telmetix.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.OptionItem
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton

/**
 * The id sets sourceIds and destinationIds limit which entries of the option lists can be picked,
 * and the online flag is passed straight to the product rows.
 */
internal class StockTransferDialogContent(
    private val error: MutableState<String?>,
    private val transferType: MutableState<Int>,
    private val warehouses: MutableState<List<OptionItem>>,
    private val sourceIds: Set<Long>,
    private val source: MutableState<Long>,
    private val destination: MutableState<Long>,
    private val destinations: MutableState<List<OptionItem>>,
    private val destinationIds: Set<Long>,
    private val online: Boolean,
    private val selectedProduct: MutableState<JsonObject?>,
    private val product: MutableState<Long>,
    private val products: MutableState<List<OptionItem>>,
    private val sourceCondition: MutableState<Int>,
    private val destinationCondition: MutableState<Int>,
    private val quantity: MutableState<String>,
    private val note: MutableState<String>,
    private val close: () -> Unit,
    private val saving: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
    LazyColumn(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
        item { Text("Stok Transferi", style = MaterialTheme.typography.titleLarge) }
        // The banner is shown only while error holds a non-null message, and it sits above the
        // form fields.
        error.value?.let { item { ErrorBanner(it) } }
        // The helper returns an extension on LazyListScope, so calling it with this adds its rows
        // at this point in the column.
        stockTransferWarehouseRows(transferType, warehouses, sourceIds, source, destination)(this)
        // Only allowed destinations other than the current source are listed; with destinationIds
        // {1,2,3} and source 2, the list shows 1 and 3.
        item { OptionPicker("Hedef depo", destinations.value.filter { it.id in destinationIds && it.id != source.value }, destination.value) { destination.value = it } }
        stockTransferProductRows(online, selectedProduct, product, products)(this)
        item { StockTransferSourceConditionItem(sourceCondition)(this) }
        item { StockTransferDestinationConditionItem(destinationCondition)(this) }
        item { StockTransferQuantityItem(quantity)(this) }
        item { StockTransferNoteItem(note)(this) }
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                KobiOutlinedButton(onClick = close, modifier = Modifier.weight(1f)) {
                    Text("Vazgeç")
                }
                // Submitting only flags the save; the save itself runs elsewhere.
                val onSubmit = remember { { saving.value = true } }
                KobiButton(
                    modifier = Modifier.weight(1f),
                    enabled = !saving.value && transferType.value > 0 && source.value > 0L && destination.value > 0L && source.value != destination.value && product.value > 0L && quantity.value.decimal() > 0,
                    onClick = onSubmit
                ) {
                    StockTransferConfirmButtonLabel(saving)(this)
                }
            }
        }
    }
    }
}
