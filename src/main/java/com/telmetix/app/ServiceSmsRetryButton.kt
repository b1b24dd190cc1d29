/*
 * Shows a retry text button for one log entry, disabled while busyState is true. A click only
 * stores that entry in retryState and leaves the retry itself to whatever observes that state.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceSmsLogEntry

internal class ServiceSmsRetryButton(
    private val retryState: MutableState<ServiceSmsLogEntry?>,
    private val record: ServiceSmsLogEntry,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { retryState.value = record },
            enabled = !busyState.value,
            content = { Text("Yeniden dene") },
        )
    }
}
