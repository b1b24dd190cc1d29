/*
 * Callback that clears the pending decision state, setting it back to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ClearDecisionAction(
    private val decision: MutableState<Boolean?>
) : () -> Unit {
    override fun invoke() {
        decision.value = null
    }
}
