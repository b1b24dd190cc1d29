/*
 * Suspending reader that forwards its ticket, session identity, origin and row state to
 * BranchTicketVisitsScreen$read.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope

internal class RetryTicketVisitsReader(
    private val ticket: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val rowsDelegate: MutableState<List<BranchTicketVisit>>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Each invocation repeats the read with the same four values.
        `BranchTicketVisitsScreen$read`(
            ticket,
            identity,
            origin,
            rowsDelegate
        )
    }
}
