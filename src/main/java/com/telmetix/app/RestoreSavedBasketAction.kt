/*
 * Callback that restores one specific parked basket, captured at construction, by running a new
 * RestoreSavedBasket through perform.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import kotlinx.coroutines.CoroutineScope

internal class RestoreSavedBasketAction(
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
    private val parkedState: MutableState<CashierParkedBasket?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // perform gets the scope, busy flag and error holder, and every other state goes straight
        // to RestoreSavedBasket. That operation can throw from check or checkNotNull before
        // writing any state. What the user sees on such a failure therefore depends on how perform
        // handles exceptions with busyState and errorState.
        perform(
            scope = scope,
            busyState = busyState,
            errorState = errorState,
            operation = RestoreSavedBasket(
                available = available,
                saved = saved,
                storeState = storeState,
                rowsState = rowsState,
                customerState = customerState,
                warehouseState = warehouseState,
                registerState = registerState,
                paymentState = paymentState,
                quoteState = quoteState,
                receivedState = receivedState,
                parkedState = parkedState
            )
        )
    }
}
