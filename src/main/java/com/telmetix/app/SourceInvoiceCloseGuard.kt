/*
 * Wraps a close callback in a no-argument function that does nothing while busy holds true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SourceInvoiceCloseGuard(
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!busy.value) {
            close()
        }
    }
}
