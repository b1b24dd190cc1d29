/*
 * Callback that stores the chosen register id; the submit step sends ids of 0 or below as null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountVoucherDialogRegisterChange(private val register: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(value: Long) {
        register.value = value
    }
}
