/*
 * Passes the bound entry's ticket id to the selection callback when invoked.
 */
package com.telmetix.app

import com.telmetix.app.data.PendingServiceWork

internal class ServicePendingWorkSelectAction(
    private val onSelect: (Long) -> Unit,
    private val entry: PendingServiceWork,
) : () -> Unit {
    override fun invoke() { onSelect(entry.ticketId) }
}
