/*
 * A click handler that only sets the given flag to true and never resets it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierDetailDialogReturnOnClick(
    private val showReturn: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showReturn.value = true
    }
}
