/*
 * Click handler that sets the shared print design target to the "printer" kind with no id; it is
 * internal so the profiles header file can build it.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class PrinterDefaultClick(private val targetState: MutableState<PrintDesignTarget>) : () -> Unit {
    override fun invoke() {
        targetState.value = PrintDesignTarget("printer")
    }
}
