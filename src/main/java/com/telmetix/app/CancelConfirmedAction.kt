/*
 * Closes the cancel confirmation and marks cancellation as in progress by setting two shared
 * Compose boolean states.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CancelConfirmedAction(
    private val confirmCancelState: MutableState<Boolean>,
    private val cancellingState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        confirmCancelState.value = false
        cancellingState.value = true
    }

}
