/*
 * Composable text button that runs the supplied back callback when clicked.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SmsIntegrationButtonContent(
    private val back: Function0<Unit>,
    private val busyState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Enabled only while busyState is false; reading it here recomposes the button whenever
        // busy changes.
        TextButton(
            onClick = back,
            enabled = !busyState.value,
            content = { Text("Geri") }
        )
    }
}
