/*
 * Shows a service SMS log entry as multi-line text: phone, ticket code and kind, each left out
 * when null, then the state and formatted creation time joined by a middle dot.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.ServiceSmsLogEntry

internal class ServiceSmsDetails(
    private val record: ServiceSmsLogEntry,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = listOfNotNull(
                record.phone,
                record.ticketCode,
                record.kind,
                "${record.state} · ${formatBranchLocationTime(record.createdAt)}"
            ).joinToString("\n")
        )
    }
}
