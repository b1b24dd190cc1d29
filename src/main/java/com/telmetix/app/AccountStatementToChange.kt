/*
 * Writes each edited end-date text straight into the shared to state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountStatementToChange(
    private val to: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        to.value = it
    }
}
