/*
 * Callback that runs a LoadParkedBasket operation through perform, together with the coroutine
 * scope, busy flag and error holder this class receives.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierQuote
import kotlinx.coroutines.CoroutineScope

internal class LoadParkedBasketAction(
    private val available: CashierOptions,
    private val rowsState: MutableState<List<CashierRow>>,
    private val customerState: MutableState<CashierOption?>,
    private val warehouseState: MutableLongState,
    private val registerState: MutableLongState,
    private val paymentState: MutableIntState,
    private val storeState: MutableState<CashierPendingStore?>,
    private val parkedState: MutableState<CashierParkedBasket?>,
    private val quoteState: MutableState<CashierQuote?>,
    private val receivedState: MutableState<String>,
    private val optionsState: MutableState<CashierOptions?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Every basket, selection, quote, received-amount and options holder is forwarded
        // unchanged, so the operation writes the same states the screen reads. Unlike
        // RestoreSavedBasketAction, no saved basket is passed in, and optionsState is handed over
        // as well. A fresh LoadParkedBasket is built on each invoke, always with the available
        // options captured when this action was created.
        perform(
            scope = scope,
            busyState = busyState,
            errorState = errorState,
            operation = LoadParkedBasket(
                available = available,
                rowsState = rowsState,
                customerState = customerState,
                warehouseState = warehouseState,
                registerState = registerState,
                paymentState = paymentState,
                storeState = storeState,
                parkedState = parkedState,
                quoteState = quoteState,
                receivedState = receivedState,
                optionsState = optionsState
            )
        )
    }
}
