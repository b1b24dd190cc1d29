/*
 * Zero-argument callback that hands null to setConfirmation for the stored confirmation state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ClearConfirmation(
    private val confirmationDelegate: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        setConfirmation(confirmationDelegate, null)
    }
}
