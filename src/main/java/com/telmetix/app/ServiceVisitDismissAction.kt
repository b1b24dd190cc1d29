/*
 * Wraps a dismiss callback as a plain action and forwards each invocation to it.
 */
package com.telmetix.app

private class ServiceVisitDismissAction(
    private val dismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dismiss()
    }
}
