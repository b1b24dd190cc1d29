/*
 * Clears the pending cancellation reason, then passes the same reason to the cancel callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CancelWithReasonAction(
    private val cancel: (String) -> Unit,
    private val reason: String,
    private val cancelReasonState: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
            // State is cleared first, so it is already null even if cancel throws.
            cancelReasonState.value = null
            cancel(reason)
        }
    }
