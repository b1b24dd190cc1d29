/*
 * Click handler that marks one fixed reason as the selected option in shared state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SelectReasonAction(
    private val reason: String,
    private val selected: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selected.value = reason
    }
}
