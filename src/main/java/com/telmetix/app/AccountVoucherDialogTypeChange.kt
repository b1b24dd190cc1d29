/*
 * Callback that writes the chosen voucher type number into shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountVoucherDialogTypeChange(private val type: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(value: Int) {
        type.value = value
    }
}
