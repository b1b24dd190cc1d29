/*
 * Recomputes the cashier quote on demand: each call hands a block to perform together with the
 * coroutine scope and the busy and error states, and that block stores the result of
 * calculateQuote in quoteState. Because the class is itself a () -> Unit, it can be passed
 * wherever a no-argument callback is expected.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.MobileUsageMode

import kotlinx.coroutines.CoroutineScope

/**
 * It keeps the state holders themselves rather than their values, so each call works from whatever
 * the states contain at that moment.
 */
internal class CashierQuoteRefresh(
    private val modeState: State<MobileUsageMode>,
    private val pendingSalesState: MutableState<List<CashierPending>>,
    private val campaignIdsState: MutableState<Set<Long>>,
    private val loyaltyProgramState: MutableState<Long?>,
    private val mixedState: MutableState<Boolean>,
    private val customerState: MutableState<CashierOption?>,
    private val storeState: MutableState<CashierPendingStore?>,
    private val warehouseState: MutableLongState,
    private val paymentState: MutableIntState,
    private val registerState: MutableLongState,
    private val rowsState: MutableState<List<CashierRow>>,
    private val loyaltyUnitsState: MutableState<String>,
    private val mixedAmountsState: MutableState<Map<Int, String>>,
    private val commercialOptionsState: MutableState<CashierQuote?>,
    private val quoteState: MutableState<CashierQuote?>,
    private val coroutine: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The scope, busy flag and error state go to perform and not to calculateQuote, and only
        // the block below touches the quote.
        perform(coroutine, busyState, errorState) {
            // quoteState is written only with calculateQuote's return value, so if the block does
            // not finish, the previous quote stays.
            quoteState.value = calculateQuote(
                modeState, pendingSalesState, campaignIdsState, loyaltyProgramState, mixedState, customerState, storeState, warehouseState,
                paymentState, registerState, rowsState, loyaltyUnitsState, mixedAmountsState, commercialOptionsState,
            )
        }
    }
}
