/*
 * Callback that sets the nullable confirmation flag to true, the counterpart of hiding it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowConfirmationAction(private val confirmationState: MutableState<Boolean?>) : Function0<Unit> {
    override fun invoke() {
        confirmationState.value = true
    }
}
