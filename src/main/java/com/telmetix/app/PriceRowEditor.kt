/*
 * Renders the editors for one price row, a product choice and a net unit price, and writes each
 * edit back into the shared price list. Each edit copies the list, replaces the entry at position
 * with a copy of the captured price that holds the new value, and assigns the new list to the
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractPrice

internal class PriceRowEditor(
    private val model: ContractForm,
    private val price: ContractPrice,
    private val ready: Boolean,
    private val prices: MutableState<List<ContractPrice>>,
    private val position: Int
) {
    /** Renders price row editor. */
    @Composable
    operator fun invoke() {
        // The product choices come from model.products, and the current value is the row's
        // productId.
        NativeCommercialField(
            CommercialField("productId", "Ürün", "choice", "", model.products, null),
            price.productId,
            ready
        ) { value ->
            val items = prices.value.toMutableList()
            // The copy starts from the price passed in at construction, not from the list's
            // current entry. Position must be inside the list bounds, or the set throws.
            items[position] = price.copy(productId = value)
            // Assigning a new list, instead of changing the old one in place, gives the state a
            // new value.
            prices.value = items
        }
        NativeCommercialField(
            CommercialField("unitNetPrice", "KDV hariç birim fiyat", "decimal", "", null, null),
            price.unitNetPrice,
            ready
        ) { value ->
            val items = prices.value.toMutableList()
            items[position] = price.copy(unitNetPrice = value)
            prices.value = items
        }
    }
}
