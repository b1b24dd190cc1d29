/*
 * Callback that writes false, not null, into the shared nullable confirmation flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class HideConfirmationAction(private val confirmationState: MutableState<Boolean?>) : Function0<Unit> {
    override fun invoke() {
        confirmationState.value = false
    }
}
