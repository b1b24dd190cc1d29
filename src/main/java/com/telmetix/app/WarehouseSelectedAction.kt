/*
 * A callback that takes a warehouse id and stores it in the shared warehouse state. It then sets
 * quote to null, so no quote made before the change stays shown.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.CashierQuote

private class WarehouseSelectedAction(
    private val warehouse: MutableLongState,
    private val quote: MutableState<CashierQuote?>,
) : (Long) -> Unit {
    override fun invoke(warehouseId: Long) {
        warehouse.longValue = warehouseId
        quote.value = null
    }
}
