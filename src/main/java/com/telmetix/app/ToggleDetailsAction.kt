/*
 * Callback that negates the shared details flag on each call, so successive calls alternate it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ToggleDetailsAction(private val detailsState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        detailsState.value = !detailsState.value
    }
}
