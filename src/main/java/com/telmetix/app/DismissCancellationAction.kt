/*
 * Hides the cancellation chooser by setting its flag to false, leaving any reason untouched.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DismissCancellationAction(
    private val choosingCancellationState: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
            choosingCancellationState.value = false
        }
    }
