/*
 * Callback that stores each typed amount text unchanged in shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AccountVoucherDialogAmountChange(private val amount: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        amount.value = it
    }
}
