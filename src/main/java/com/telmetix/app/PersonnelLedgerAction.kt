/*
 * Callback that sets the shared action state to "ledger" when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PersonnelLedgerAction(private val action: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        action.value = "ledger"
    }
}
