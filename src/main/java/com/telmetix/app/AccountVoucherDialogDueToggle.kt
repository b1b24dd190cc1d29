/*
 * Callback that sets hasDue and, when turning it on with a blank due date, prefills that date from
 * the voucher date.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AccountVoucherDialogDueToggle(private val hasDue: MutableState<Boolean>, private val due: MutableState<String>, private val date: MutableState<String>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        hasDue.value = it
        if (it && due.value.isBlank()) due.value = date.value
    }
}
