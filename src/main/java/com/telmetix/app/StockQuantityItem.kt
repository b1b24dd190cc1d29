/*
 * Indexed lazy-list item that renders one stock line and a decimal text field for its counted
 * quantity. Counts live in the shared quantities map, keyed by product id and condition, so one
 * product in two conditions keeps two separate counts. Text is stored exactly as typed, with no
 * parsing here.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.telmetix.app.data.CashierClosingStock

private class StockQuantityItem(
    private val items: List<CashierClosingStock>,
    private val quantities: SnapshotStateMap<Pair<Long, Int>, String>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, otherwise the list lookup throws.
        val stock = items[index]
        val key = stock.productId to stock.condition
        // Condition codes 1 to 4 get their own labels; any other value, such as 0 or 5, falls back
        // to the generic one.
        val label =
            when (stock.condition) {
                1 -> "Kullanılabilir"
                2 -> "Hasarlı"
                3 -> "Karantina"
                4 -> "Yolda"
                else -> "Diğer"
            }
        Text("${stock.name} · $label · Beklenen ${stock.expected.toPlainString()}")
        OutlinedTextField(
            value = quantities[key].orEmpty(),
            onValueChange = { quantities[key] = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = { Text("Sayılan") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}
