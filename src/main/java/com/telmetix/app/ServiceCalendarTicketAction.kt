/*
 * Click handler that selects an entry's service record by writing that entry's id into the shared
 * ticket state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceCalendarEntry

internal class ServiceCalendarTicketAction(
    private val row: ServiceCalendarEntry,
    private val ticket: MutableState<Long?>,
) : () -> Unit {

    override operator fun invoke() {
        ticket.value = row.id
    }
}
