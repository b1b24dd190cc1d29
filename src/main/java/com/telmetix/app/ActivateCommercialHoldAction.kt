/*
 * Suspend action that activates a saved commercial hold in the store, adopts the returned
 * pending-sales list, clears the open hold and shows the pending list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ActivateCommercialHoldAction(
    private val savedHold: CashierPending,
    private val store: MutableState<CashierPendingStore?>,
    private val pendingSales: MutableState<List<CashierPending>>,
    private val commercialHold: MutableState<CashierPending?>,
    private val showPending: MutableState<Boolean>
) : suspend () -> Unit {
    override suspend fun invoke() {
        pendingSales.value = checkNotNull(store.value).activateCommercialHold(savedHold)
        commercialHold.value = null
        showPending.value = true
    }
}
