/*
 * Writes each identity-number edit into state, cut to 11 characters, so a 12-character paste keeps
 * the first 11.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierIdentityNumberChangeHandler(
    private val identityNumber: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.identityNumber.value = it.take(11)

    }
}
