/*
 * Zero-argument callback that hands true to setConfirmation for the stored confirmation state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetConfirmationTrue(
    private val confirmationDelegate: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        setConfirmation(confirmationDelegate, true)
    }
}
