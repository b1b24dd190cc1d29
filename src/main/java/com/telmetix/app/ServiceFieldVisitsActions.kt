/*
 * Builds the compact row of field-visit action buttons for one service ticket inside a Compose
 * flow row. Calling the instance as a composable emits an edit button tied to the form-ticket
 * state and a directions button when the ticket has a service address. It then adds the customer
 * contact actions and, when no visit is open, a visit submit button. Almost all state comes in as
 * caller-owned MutableState holders, so the actions built here work on the screen's shared state
 * rather than their own.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in is needed because the FlowRowScope parameter belongs to Compose's experimental layout
 * API.
 */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class ServiceFieldVisitsActions(
    private val ticketId: Long,
    private val ticket: JsonObject,
    private val permissions: Set<String>,
    private val store: ServiceVisitOutbox?,
    private val formTicket: MutableState<Long?>,
    private val context: Context,
    private val error: MutableState<String?>,
    private val current: MutableState<JsonObject?>,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val pending: MutableState<List<PendingServiceVisit>>,
    private val identity: MobileSessionScope,
    private val offline: MutableState<Boolean>,
    private val offlineTicket: MutableState<Long?>,
    private val scope: CoroutineScope,
    private val message: MutableState<String?>,
    private val note: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val photoTicket: MutableState<Long?>
) {
    /**
     * As an invoke operator, a caller writes actions(scope) inside a FlowRow; the scope is only
     * forwarded to the directions and submit actions, not used as a receiver here.
     */
    @Composable
    operator fun invoke(serviceActionFlow: FlowRowScope) {
        // Keyed on ticketId, so the same action object survives recompositions and is rebuilt only
        // when the ticket id changes.
        val openForm = remember(ticketId) { ServiceFormTicketAction(ticketId, formTicket) }
        FieldActionButton(openForm, Modifier, compact = true, icon = { Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp)) })
        val address = fieldText(ticket, "serviceAddress")
        // A blank or whitespace-only address leaves out the directions button entirely.
        if (address.isNotBlank()) FieldActionButton(OpenDirectionsAction(serviceActionFlow, context, address, error), Modifier, compact = true, icon = { Icon(Icons.Default.Call, null, modifier = Modifier.size(16.dp)) })
        ServiceCustomerContactActions(ticket, permissions)
        // A visit can only be started on tickets in status 2 or 3 with no visit already open
        if (current.value == null && fieldText(ticket, "status") in listOf("2", "3")) {
            // Any queued pending visit disables saving: with busy and loading false and a store
            // present, one pending item still gives false; a null store also disables it while the
            // button stays visible.
            val saveEnabled = !busy.value && !loading.value && pending.value.isEmpty() && store != null
            // Unlike the form action, this action is built anew on every recomposition.
            FieldActionButton(
                ServiceVisitSubmitAction(
                    identity,
                    ticketId,
                    ticket,
                    offline,
                    serviceActionFlow,
                    offlineTicket,
                    scope,
                    busy,
                    error,
                    message,
                    store,
                    permissions,
                    context,
                    note,
                    refresh,
                    photoTicket
                ),
                Modifier,
                enabled = saveEnabled,
                compact = true,
                icon = { Icon(Icons.AutoMirrored.Filled.Assignment, null, modifier = Modifier.size(16.dp)) }
            )
        }
    }
}
