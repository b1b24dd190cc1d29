/*
 * Zero-argument action that passes true to setConfirm for the confirm state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ConfirmOpenAction(
    private val confirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setConfirm(confirm, true)
    }
}
