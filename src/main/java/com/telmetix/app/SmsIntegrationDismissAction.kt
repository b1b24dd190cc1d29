/*
 * Callback that, when invoked, resets the shared confirmation state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class SmsIntegrationDismissAction(
    private val confirmation: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        confirmation.value = null
    }
}
