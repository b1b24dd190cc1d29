/*
 * Closes the cancel confirmation without starting cancellation, clearing only the shared
 * confirmation state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class DismissCancelConfirmAction(
    private val confirmCancelState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        confirmCancelState.value = false
    }

}
