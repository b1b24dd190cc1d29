/*
 * Acts as a callable function that resets a shared pair state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Clears the pending state. */
internal class ClearPendingAction(
    private val pendingDelegate: MutableState<Pair<String, String>?>
) : () -> Unit {
    /**
     * Compose readers of this state recompose after it becomes null.
     */
    override fun invoke() { pendingDelegate.value = null }
}
