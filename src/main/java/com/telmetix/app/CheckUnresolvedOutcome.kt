/*
 * Suspending helper that forwards one unresolved pending sale and its state holders to
 * checkOutcome in the same order, adding no logic.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierResult

internal suspend fun checkUnresolvedOutcome(
    error: MutableState<String?>,
    store: MutableState<CashierPendingStore?>,
    pendingSales: MutableState<List<CashierPending>>,
    result: MutableState<CashierResult?>,
    unresolved: CashierPending,
) {
    checkOutcome(error, store, pendingSales, result, unresolved)
}
