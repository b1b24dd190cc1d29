/*
 * Callable that runs dismiss, then sets showHistory true so history opens afterwards.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DismissAndShowHistory(
    private val dismiss: () -> Unit,
    private val showHistory: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dismiss()
        showHistory.value = true
    }
}
