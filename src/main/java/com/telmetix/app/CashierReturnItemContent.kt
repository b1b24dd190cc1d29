/*
 * Renders one lazy list row for a return option: a caption with product name, returnable quantity
 * and unit symbol, and a single-line decimal text field for the amount to return. Entered text
 * lives in a shared snapshot map keyed by option id, and a shared busy flag disables editing.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.KeyboardType
import com.telmetix.app.data.CashierReturnOption

internal class CashierReturnItemContent(
    private val items: List<CashierReturnOption>,
    private val quantities: SnapshotStateMap<Long, String>,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.CashierReturnItemContent(index: Int) {
        // Throws if index is outside the items list.
        val item = items[index]
        Text(
            "${item.productName} \u00b7 \u0130ade edilebilir: " +
                "${item.returnableQuantity.toPlainString()} ${item.unitSymbol}"
        )
        OutlinedTextField(
            value = quantities[item.id].orEmpty(),
            onValueChange = { quantities[item.id] = it },
            label = { Text("İade miktarı") },
            enabled = !busyState.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
    }
}
