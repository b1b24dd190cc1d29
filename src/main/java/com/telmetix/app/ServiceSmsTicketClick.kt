/*
 * Click handler that writes the log entry's ticketId into ticketState for observers of that state
 * to act on.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceSmsLogEntry

internal class ServiceSmsTicketClick(
    private val record: ServiceSmsLogEntry,
    private val ticketState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        ticketState.value = record.ticketId
    }
}
