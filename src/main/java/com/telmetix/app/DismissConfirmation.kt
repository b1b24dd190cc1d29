/*
 * Clears the pending loyalty confirmation by setting its shared state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DismissConfirmation(
    private val confirmationState: MutableState<LoyaltyAction?>,
) : () -> Unit {
    override fun invoke() {
        confirmationState.value = null
    }
}
