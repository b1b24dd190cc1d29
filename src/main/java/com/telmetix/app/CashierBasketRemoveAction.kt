/*
 * A callable object that removes a product from the cashier basket state and clears the stored
 * quote.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierQuote

internal class CashierBasketRemoveAction(
    private val rows: MutableState<List<CashierRow>>,
    private val row: CashierRow,
    private val quote: MutableState<CashierQuote?>,
) : () -> Unit {
    override fun invoke() {
        // Matches by product id, so every row with that product is dropped.
        rows.value = rows.value.filterNot { it.product.id == row.product.id }
        quote.value = null
    }
}
