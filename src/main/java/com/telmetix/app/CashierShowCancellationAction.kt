/*
 * A function object that, when invoked, sets the shared flag to true so the cancellation view is
 * requested.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierShowCancellationAction(
    private val showCancellationDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCancellationDelegate.value = true
    }
}
