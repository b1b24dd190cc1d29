/*
 * Suspending entry point for resending a pending sale with no known outcome; it calls submit with
 * the same state holders and passes true as the final argument.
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

internal suspend fun submitUnresolved(
    unresolved: CashierPending,
    store: MutableState<CashierPendingStore?>,
    rejectedAutomaticKey: MutableState<String?>,
    pendingSales: MutableState<List<CashierPending>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
    result: MutableState<CashierResult?>,
    mode: State<MobileUsageMode?>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
) {
    // The order differs from this function's parameters, because unresolved moves to
    // second-to-last, so any change to submit's signature has to be mirrored here.
    submit(store, rejectedAutomaticKey, pendingSales, quote, error, result, mode, customer, warehouse, mixed, payment, unresolved, true)
}
