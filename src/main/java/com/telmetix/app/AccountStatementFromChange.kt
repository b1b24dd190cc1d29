/*
 * Writes each edited start-date text straight into the shared from state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountStatementFromChange(
    private val from: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        from.value = it
    }
}
