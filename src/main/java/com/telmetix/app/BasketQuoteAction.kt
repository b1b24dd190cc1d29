/*
 * Requests a cashier quote for the basket built from the shared Compose states and stores the
 * result. The class is a no-argument function object, so it can be passed directly as a click
 * callback. The toggle classes in the other files clear quoteState whenever their inputs change,
 * and invoking this action fills it again.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import kotlinx.coroutines.CoroutineScope

internal class BasketQuoteAction(
    private val customerState: MutableState<CashierOption?>,
    private val warehouseState: MutableLongState,
    private val registerState: MutableLongState,
    private val mixedState: MutableState<Boolean>,
    private val paymentState: MutableIntState,
    private val rowsState: MutableState<List<CashierRow>>,
    private val campaignIdsState: MutableState<Set<Long>>,
    private val loyaltyProgramState: MutableState<Long?>,
    private val loyaltyUnitsState: MutableState<String>,
    private val mixedAmountsState: MutableState<Map<Int, String>>,
    private val commercialOptionsState: MutableState<CashierQuote?>,
    private val quoteState: MutableState<CashierQuote?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    /**
     * The request runs inside perform with the scope, busy and error states. The state holders
     * themselves, not copies of their values, are passed to buildCashierBasket.
     */
    override fun invoke() = perform(scope, busyState, errorState) {
        val quote = ApiProvider.api.cashierQuote(
            buildCashierBasket(
                customerState,
                warehouseState,
                registerState,
                mixedState,
                paymentState,
                rowsState,
                campaignIdsState,
                loyaltyProgramState,
                loyaltyUnitsState,
                mixedAmountsState,
                null,
            ),
        )
        // The same quote goes into both commercialOptionsState and quoteState. The toggles clear
        // only quoteState, so commercialOptionsState keeps the last result after an edit.
        commercialOptionsState.value = quote
        quoteState.value = quote
    }
}
