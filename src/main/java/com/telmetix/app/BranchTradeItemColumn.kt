/*
 * Lays out one trade line as a lazy list item: a product picker fed by the model's products rows,
 * quantity and net unit price fields, and a remove button. Each edit copies the captured line with
 * one field changed, and replaceLine swaps it into the shared list by id, so the other lines keep
 * their values.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

private class BranchTradeItemColumn(
    private val model: JsonObject,
    private val line: BranchTradeLine,
    private val enabled: Boolean,
    private val linesState: MutableState<List<BranchTradeLine>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            BranchTradePicker(
                "Ürün",
                model.branchRows("products"),
                line.product,
                enabled,
                { product -> replaceLine(linesState, line, line.copy(product = product)) }
            )
            BranchTradeNumber(
                "Miktar",
                line.quantity,
                enabled,
                { quantity -> replaceLine(linesState, line, line.copy(quantity = quantity)) }
            )
            BranchTradeNumber(
                "KDV hariç birim fiyat (₺)",
                line.price,
                enabled,
                { price -> replaceLine(linesState, line, line.copy(price = price)) }
            )
            // Removal is offered only while more than one line exists, so this button never
            // empties the list.
            if (linesState.value.size > 1) {
                TextButton(
                    { linesState.value = linesState.value.filterNot { it.id == line.id } },
                    enabled = enabled
                ) {
                    Text("Satırı kaldır")
                }
            }
        }
    }

    // Swaps the line having the same id for the updated one.
    private fun replaceLine(
        state: MutableState<List<BranchTradeLine>>,
        line: BranchTradeLine,
        next: BranchTradeLine,
    ) {
        // Matching by id rather than position keeps the edit on the right line after others are
        // removed; if no line has that id, the list is copied unchanged.
        state.value = state.value.map { if (it.id == line.id) next else it }
    }
}
