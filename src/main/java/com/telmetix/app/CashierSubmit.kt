/*
 * Turns a priced quote into a pending sale and then either leaves it queued or submits it at once.
 * The sale is saved to the pending store first, and the payment view gives way to the pending
 * view. Only after that does the offline flag choose between clearing the basket and calling
 * cashierSubmitPending with that same pending sale.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import com.telmetix.app.data.CashierResult
import com.telmetix.app.data.MobileUsageMode

import java.util.UUID

internal class CashierSubmit(
    private val priced: CashierQuote,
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
    private val storeState: MutableState<CashierPendingStore?>,
    private val pendingSalesState: MutableState<List<CashierPending>>,
    private val showPaymentState: MutableState<Boolean>,
    private val showPendingState: MutableState<Boolean>,
    private val quoteState: MutableState<CashierQuote?>,
    private val receivedState: MutableState<String>,
    private val rejectedAutomaticKeyState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val resultState: MutableState<CashierResult?>,
    private val modeState: State<MobileUsageMode>,
) {
    /**
     * Being suspend, it must run inside a coroutine; priced is fixed at construction, and every
     * other input is read from its state when this runs.
     */
    suspend operator fun invoke() {
        val offline = priced.offlineBasket
        // An offline basket on the quote is reused as it is, and without one a basket is built
        // from the current states with priced.grandTotal. For example, a null offlineBasket gives
        // queuedOffline false, and a fresh random UUID gives each sale its own key.
        val pending = CashierPending(key = UUID.randomUUID().toString(), basket = offline ?: buildCashierBasket(customerState, warehouseState, registerState, mixedState, paymentState, rowsState, campaignIdsState, loyaltyProgramState, loyaltyUnitsState, mixedAmountsState, priced.grandTotal), queuedOffline = offline != null)
        // Throws IllegalStateException when no store is set, before any view changes, and
        // pendingSalesState takes the list that save returns.
        pendingSalesState.value = checkNotNull(storeState.value).save(pending)
        showPaymentState.value = false; showPendingState.value = true
        // Sales queued offline stay in the pending store; the others are submitted right away.
        if (pending.queuedOffline) {
            // Clearing the rows, quote and received amount starts a fresh sale while the queued
            // one waits.
            rowsState.value = emptyList(); quoteState.value = null; receivedState.value = ""
        } else cashierSubmitPending(storeState, rejectedAutomaticKeyState, pendingSalesState, quoteState, errorState, resultState, modeState, customerState, warehouseState, mixedState, paymentState, pending)
    }
}
