/*
 * Callable that runs dismiss first, then logout, as one action.
 */
package com.telmetix.app

private class DismissAndLogout(
    private val dismiss: () -> Unit,
    private val logout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dismiss()
        logout()
    }
}
