/*
 * Click handler that resubmits one captured unresolved pending sale. Invoking it passes a block
 * calling submitUnresolved to perform, together with the coroutine scope, busy flag and error
 * holder, so the suspending submit runs under whatever busy and error handling perform applies.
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
import kotlinx.coroutines.CoroutineScope

/**
 * unresolved is fixed when the action is built; mode is the only read-only State, and the other
 * holders are ones submitUnresolved may write.
 */
internal class RetrySubmitAction(
    private val unresolved: CashierPending,
    private val store: MutableState<CashierPendingStore?>,
    private val rejectedAutomaticKey: MutableState<String?>,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val quote: MutableState<CashierQuote?>,
    private val error: MutableState<String?>,
    private val result: MutableState<CashierResult?>,
    private val mode: State<MobileUsageMode?>,
    private val customer: MutableState<CashierOption?>,
    private val warehouse: MutableLongState,
    private val mixed: MutableState<Boolean>,
    private val payment: MutableIntState,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() =
        perform(coroutine, busy, error) {
            submitUnresolved(unresolved, store, rejectedAutomaticKey, pendingSales, quote, error, result, mode, customer, warehouse, mixed, payment)
        }
}
