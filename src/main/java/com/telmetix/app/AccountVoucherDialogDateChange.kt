/*
 * Callback that stores each chosen date text unchanged in shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AccountVoucherDialogDateChange(private val date: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        date.value = it
    }
}
