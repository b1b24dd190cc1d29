/*
 * Copies the current basket, customer, warehouse, register and payment type into a
 * CashierParkedBasket and saves it through the pending store. It then clears the working basket
 * and reapplies the available options.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote

/** Parks the current basket in the pending store and resets the cashier to a fresh basket. */
internal class CashierParkBasketAction(
    private val availableOptions: CashierOptions,
    private val basketRows: MutableState<List<CashierRow>>,
    private val selectedCustomer: MutableState<CashierOption?>,
    private val selectedWarehouse: MutableLongState,
    private val selectedRegister: MutableLongState,
    private val payType: MutableIntState,
    private val store: MutableState<CashierPendingStore?>,
    private val parked: MutableState<CashierParkedBasket?>,
    private val quotePreview: MutableState<CashierQuote?>,
    private val receivedAmount: MutableState<String>,
    private val options: MutableState<CashierOptions?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val basket = CashierParkedBasket(
            rows = basketRows.value,
            customer = selectedCustomer.value,
            warehouse = selectedWarehouse.longValue,
            register = selectedRegister.longValue,
            payment = payType.intValue
        )
        // Throws IllegalStateException when no store is set. Because this comes before any reset,
        // a missing store or a failing save leaves the basket as it was.
        checkNotNull(store.value).saveParked(basket)
        parked.value = basket
        basketRows.value = emptyList()
        quotePreview.value = null
        receivedAmount.value = ""
        // Payment goes back to 1 before applyOptions, so that call sees the cleared rows and the
        // reset payment type.
        payType.intValue = 1
        options.applyOptions(basketRows, selectedCustomer, payType, selectedWarehouse, selectedRegister, availableOptions)
    }
}
