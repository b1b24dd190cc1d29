/*
 * Callback that opens the return confirmation by setting the shared flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SalesVisitReturnConfirmOpen(private val confirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirm.value = true
    }
}
