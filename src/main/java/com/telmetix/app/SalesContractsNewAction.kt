/*
 * Starts a new contract by routing to the Edit screen and clearing the shared notice.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SalesContractsNewAction(
    private val routeDelegate: MutableState<ContractDestination>,
    private val noticeDelegate: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Edit(0L) is the same route the top bar's Yeni button uses for creating a contract.
        routeDelegate.value = ContractDestination.Edit(0L)
        noticeDelegate.value = null
    }
}
