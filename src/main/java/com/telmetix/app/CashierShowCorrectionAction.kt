/*
 * A function object that, when invoked, sets the shared flag to true so the correction view is
 * requested.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CashierShowCorrectionAction(
    private val showCorrectionDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCorrectionDelegate.value = true
    }
}
