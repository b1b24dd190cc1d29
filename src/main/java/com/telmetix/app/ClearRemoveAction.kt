/*
 * Resets the shared pending-removal id to null, cancelling the removal.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ClearRemoveAction(private val remove: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        remove.value = null
    }
}
