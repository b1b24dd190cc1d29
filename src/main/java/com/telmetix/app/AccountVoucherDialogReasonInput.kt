/*
 * Callback that stores reason text cut to its first 500 characters.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import kotlin.text.take

internal class AccountVoucherDialogReasonInput(private val reason: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it.take(500)
    }
}
