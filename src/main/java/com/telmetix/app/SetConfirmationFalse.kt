/*
 * Zero-argument callback that hands false to setConfirmation for the stored confirmation state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetConfirmationFalse(
    private val confirmationDelegate: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        setConfirmation(confirmationDelegate, false)
    }
}
