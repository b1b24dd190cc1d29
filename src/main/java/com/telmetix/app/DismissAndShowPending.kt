/*
 * Callable that runs dismiss, then sets showPending true so pending opens afterwards.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DismissAndShowPending(
    private val dismiss: () -> Unit,
    private val showPending: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dismiss()
        showPending.value = true
    }
}
