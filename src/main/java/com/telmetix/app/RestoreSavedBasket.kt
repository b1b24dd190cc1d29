/*
 * Suspend operation that replaces the current basket with a parked one. It first validates the
 * saved warehouse and register and clears the parked copy in the store. It then copies rows,
 * customer, warehouse, register and payment into state, and resets the quote, the received amount
 * and the parked basket.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote

internal class RestoreSavedBasket(
    private val available: CashierOptions,
    private val saved: CashierParkedBasket,
    private val storeState: MutableState<CashierPendingStore?>,
    private val rowsState: MutableState<List<CashierRow>>,
    private val customerState: MutableState<CashierOption?>,
    private val warehouseState: MutableLongState,
    private val registerState: MutableLongState,
    private val paymentState: MutableIntState,
    private val quoteState: MutableState<CashierQuote?>,
    private val receivedState: MutableState<String>,
    private val parkedState: MutableState<CashierParkedBasket?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Kaydedilen depo ve kasa hâlâ seçenekler arasında değilse sepet geri yüklenmez.
        check(available.warehouses.any { it.id == saved.warehouse } &&
            available.registers.any { it.id == saved.register }) { "Bekleyen sepetin kasa veya deposu artık kullanılamıyor." }
        // Throws if no store is set. Both checks and clearParked come before any state is written,
        // so a failure here leaves the screen's values unchanged.
        checkNotNull(storeState.value).clearParked()
        setRows(rowsState, saved.rows)
        setCustomer(customerState, saved.customer)
        setWarehouse(warehouseState, saved.warehouse)
        setRegister(registerState, saved.register)
        // Payment 3 is kept only when the customer's paymentMode is 2. With another mode or no
        // customer it falls back to 1; other payment values pass through as saved.
        setPayment(paymentState, if (saved.payment == 3 && saved.customer?.paymentMode != 2) 1 else saved.payment)
        setQuote(quoteState, null)
        setReceived(receivedState, "")
        setParked(parkedState, null)
    }
}
