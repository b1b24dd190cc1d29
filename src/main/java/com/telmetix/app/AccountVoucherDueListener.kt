/*
 * Writes each picked due date unchanged into the shared due-date state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AccountVoucherDueListener(private val due: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        due.value = value
    }
}
