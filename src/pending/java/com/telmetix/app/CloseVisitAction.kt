/*
 * Sends a close request for one branch visit and then refreshes the list. The body carries the
 * current operation id, the trimmed reason as the note, and the row's rowVersion. runRequest is
 * given the shared busy and error state. Target, message and rows change only after the API call
 * returns and isCurrentSession passes for the captured identity and origin.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class CloseVisitAction(
    private val row: BranchTicketVisit,
    private val operation: MutableState<String>,
    private val reason: MutableState<String>,
    private val ticket: Long,
    private val identity: MobileSessionScope?,
    private val origin: String,
    private val target: MutableState<BranchTicketVisit?>,
    private val message: MutableState<String?>,
    private val rows: MutableState<List<BranchTicketVisit>>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        var body = JsonObject()
        var self = this
        var row = self.row

        body.addProperty("operationId", self.operation.value)
        // Surrounding whitespace is dropped, so "  late  " is sent as "late".
        body.addProperty("note", self.reason.value.trim().toString())
        body.addProperty("rowVersion", row.rowVersion)

        self.identity.runRequest(
            scope = self.scope,
            busy = self.busy,
            error = self.error,
            identity = self.identity,
            origin = self.origin
        )
        {
            ApiProvider.api.closeBranchTicketVisit(self.ticket, self.row.id, body)

            if (isCurrentSession(self.identity, self.origin)) {
                self.target.value = null
                self.message.value = "Ziyaret kapatıldı."
                // Rows are reloaded through readVisits rather than edited in place.
                self.rows.readVisits(ticket = self.ticket, identity = self.identity, origin = self.origin, rows = self.rows)
            }

            return@runRequest Unit
        }
        return
    }
}
