/*
 * Click handler that, when invoked, runs checkUnresolvedOutcome for one captured pending sale
 * through perform, handing it the coroutine scope, busy flag and error holder.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierResult
import kotlinx.coroutines.CoroutineScope

internal class RetryOutcomeAction(
    private val unresolved: CashierPending,
    private val error: MutableState<String?>,
    private val store: MutableState<CashierPendingStore?>,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val result: MutableState<CashierResult?>,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The expression body returns what perform returns, which has to be Unit to match the () ->
     * Unit override.
     */
    override fun invoke() =
        perform(coroutine, busy, error) { checkUnresolvedOutcome(error, store, pendingSales, result, unresolved) }
}
