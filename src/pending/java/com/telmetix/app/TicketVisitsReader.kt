/*
 * Suspending reader that passes its ticket, session identity, origin and row state to
 * BranchTicketVisitsScreen$read, exactly as RetryTicketVisitsReader does.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope

internal class TicketVisitsReader(
    private val ticket: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val rowsDelegate: MutableState<List<BranchTicketVisit>>
) : suspend () -> Unit {
    /**
     * invoke returns Unit, so callers get nothing back from the read directly.
     */
    override suspend fun invoke() {
        `BranchTicketVisitsScreen$read`(
            ticket,
            identity,
            origin,
            rowsDelegate
        )
    }
}
