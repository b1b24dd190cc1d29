/*
 * Hands one pending sale request, together with the cashier screen's state holders, to submit and
 * adds no logic of its own.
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

/**
 * Here error goes to submit directly, not to perform as in the download and closing actions.
 * rejectedAutomaticKey and error are both MutableState<String?>, so the compiler would not catch
 * them swapped; keep the order of submit's parameters.
 */
internal suspend fun cashierSubmitPending(
    store: MutableState<CashierPendingStore?>,
    rejectedAutomaticKey: MutableState<String?>,
    pendingSales: MutableState<List<CashierPending>>,
    quote: MutableState<CashierQuote?>,
    error: MutableState<String?>,
    result: MutableState<CashierResult?>,
    mode: State<MobileUsageMode>,
    customer: MutableState<CashierOption?>,
    warehouse: MutableLongState,
    mixed: MutableState<Boolean>,
    payment: MutableIntState,
    request: CashierPending
) {
    // The last parameter of submit keeps its default value.
    submit(
        store,
        rejectedAutomaticKey,
        pendingSales,
        quote,
        error,
        result,
        mode,
        customer,
        warehouse,
        mixed,
        payment,
        request
    )
}
