/*
 * Resets the cancellation reason to null and changes no other state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ClearCancelReasonAction(
    private val cancelReasonState: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
            cancelReasonState.value = null
        }
    }
