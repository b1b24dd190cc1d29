/*
 * Click handler that reloads a ticket's visits by passing the shared scope, busy flag, session
 * identity, origin and error state to BranchTicketVisitsScreen$run.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class BranchTicketVisitsRefreshAction(
    private val ticket: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val rowsDelegate: MutableState<List<BranchTicketVisit>>,
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The last argument is a fresh RetryTicketVisitsReader, built from the same ticket,
        // identity, origin and rowsDelegate on every click.
        `BranchTicketVisitsScreen$run`(
            scope,
            busyDelegate,
            identity,
            origin,
            errorDelegate,
            RetryTicketVisitsReader(
                ticket,
                identity,
                origin,
                rowsDelegate
            )
        )
    }
}
