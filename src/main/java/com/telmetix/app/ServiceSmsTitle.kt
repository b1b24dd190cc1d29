/*
 * Shows the entry's customer as a title and falls back to a fixed label when customer is null.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.ServiceSmsLogEntry

internal class ServiceSmsTitle(
    private val record: ServiceSmsLogEntry,
) {
    @Composable
    operator fun invoke() {
        Text(record.customer ?: "Servis SMS’i")
    }
}
