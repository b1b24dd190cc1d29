/*
 * Opens the cancellation state and loads the reason from any pending cancel request.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ShowCancelRequestAction(
    private val cancelRequest: MutableState<Pair<String, String>?>,
    private val reason: MutableState<String>,
    private val cancellation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The reason is the pair's second element, and it is reset to blank when there is no
        // request.
        reason.value = cancelRequest.value?.second ?: ""
        cancellation.value = true
    }
}
