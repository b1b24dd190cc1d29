/*
 * Click handler for one offered reason that closes the cancellation chooser and stores that reason
 * in shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CancelReasonChosenAction(
    private val reason: String,
    private val choosingCancellationState: MutableState<Boolean>,
    private val cancelReasonState: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
            choosingCancellationState.value = false
            // A reason chosen earlier is overwritten, not appended.
            cancelReasonState.value = reason
        }
    }
