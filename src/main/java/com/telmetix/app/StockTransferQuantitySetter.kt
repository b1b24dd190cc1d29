/*
 * Edit callback for the quantity field that passes the typed string, unparsed, to setQuantity with
 * its state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class /* Compose Anonymous function */StockTransferQuantitySetter(
    private val quantityState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setQuantity(
            quantityState = quantityState,
            value = it,
        )
    }
}
