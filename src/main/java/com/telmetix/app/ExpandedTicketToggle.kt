/*
 * Click handler that expands this ticket, or collapses it to null when it is already expanded.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ExpandedTicketToggle(
    private val ticketId: Long,
    private val expanded: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        expanded.value = if (expanded.value == ticketId) null else ticketId
    }
}
