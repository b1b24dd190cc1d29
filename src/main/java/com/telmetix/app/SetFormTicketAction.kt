/*
 * Click handler that stores this ticket's id in the shared formTicket state, replacing any earlier
 * value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SetFormTicketAction(
    private val ticketId: Long,
    private val formTicket: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        formTicket.value = ticketId
    }
}
