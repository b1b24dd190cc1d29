/*
 * Opens the cashier payment step and, when needed, computes a quote for it. The class is used as a
 * plain no-argument function, and each call reads the Compose state holders it was built with. The
 * quote block is handed to perform together with the coroutine scope and the busy and error
 * holders.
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
 * canQuote is fixed at construction, so a new instance is needed for it to change; every other
 * input is a holder read when invoked.
 */
internal class CashierQuoteAction(
    private val canQuote: Boolean,
    private val showPayment: MutableState<Boolean>,
    private val quote: MutableState<CashierQuote?>,
    private val mixed: MutableState<Boolean>,
    private val mode: State<MobileUsageMode?>,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val campaignIds: MutableState<Set<Long>>,
    private val loyaltyProgram: MutableState<Long?>,
    private val customer: MutableState<CashierOption?>,
    private val store: MutableState<CashierPendingStore?>,
    private val warehouse: MutableLongState,
    private val payment: MutableIntState,
    private val register: MutableLongState,
    private val rows: MutableState<List<CashierRow>>,
    private val loyaltyUnits: MutableState<String>,
    private val mixedAmounts: MutableState<Map<Int, String>>,
    private val commercialOptions: MutableState<CashierQuote?>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The payment view is shown on every call, even when no quote is computed.
        showPayment.value = true
        // A quote is requested only when none exists, mixed is false and canQuote is true; for
        // example, a second tap after quote is set only reopens payment.
        if (quote.value == null && !mixed.value && canQuote) perform(coroutine, busy, error) {
            // The holders are passed as-is so the quote reads their current values.
            quote.value = calculateQuote(
                mode,
                pendingSales,
                campaignIds,
                loyaltyProgram,
                mixed,
                customer,
                store,
                warehouse,
                payment,
                register,
                rows,
                loyaltyUnits,
                mixedAmounts,
                commercialOptions,
            )
        }
    }
}
