/*
 * Exposes the confirmation state as a (Boolean) -> Unit, so a toggle can write its new value
 * straight into it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

// Stores the final confirmation value.
private class ConfirmToggle(
    private val confirmedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = setConfirmed(confirmedState, value)
}
