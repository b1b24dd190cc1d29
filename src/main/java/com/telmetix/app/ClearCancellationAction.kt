/*
 * A no-argument callback that sets the shared cancellation flag back to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ClearCancellationAction(private val cancellation: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        cancellation.value = false
    }
}
