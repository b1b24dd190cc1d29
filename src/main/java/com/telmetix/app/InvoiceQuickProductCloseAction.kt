/*
 * Adapts a close callback into a function object that forwards each call.
 */
package com.telmetix.app

internal class InvoiceQuickProductCloseAction(
    private val close: () -> Unit
) : () -> Unit {

    override fun invoke() {
        close()
    }
}
