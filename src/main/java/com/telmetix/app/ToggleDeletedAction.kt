/*
 * Flips a shared boolean state on each invoke.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ToggleDeletedAction(private val deletedState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // Two invokes restore the starting value.
        setDeleted(deletedState, !deletedValue(deletedState))
    }
}
