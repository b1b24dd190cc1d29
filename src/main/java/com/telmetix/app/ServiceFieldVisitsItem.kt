/*
 * Renders one card in a lazy list of field visit tickets, holding the screen's shared Compose
 * state and service objects as constructor fields. Each call to invoke picks the ticket JSON at
 * the given index and passes it, with all of that shared state, into VisitCardContent inside a
 * Card.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope

// Item content of the field visits list: one card per service ticket.
internal class ServiceFieldVisitsItem(
    private val items: List<JsonObject>,
    private val expandedTicket: MutableState<Long?>,
    private val history: MutableState<List<JsonObject>>,
    private val current: MutableState<JsonObject?>,
    private val permissions: Set<String>,
    private val store: ServiceVisitOutbox,
    private val formTicket: MutableState<Long?>,
    private val context: Context,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val pending: MutableState<List<PendingServiceVisit>>,
    private val identity: MobileSessionScope,
    private val offline: MutableState<Boolean>,
    private val offlineTicket: MutableState<Long?>,
    private val coroutineScope: CoroutineScope,
    private val message: MutableState<String?>,
    private val note: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val photoTicket: MutableState<Long?>
) {
    /**
     * The operator form lets an instance be called like a function with the lazy item scope and
     * index, the same shape as a lazy list item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items. With three tickets, only 0 to 2 work, and anything else
        // throws IndexOutOfBoundsException.
        val ticket = items[index]
        // Every card receives the same MutableState holders, so a write from one card, such as to
        // expandedTicket, is visible to all cards. Only the ticket object differs between cards.
        Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel), content = { VisitCardContent(ticket, expandedTicket, history, current, permissions, store, formTicket, context, error, busy, loading, pending, identity, offline, offlineTicket, coroutineScope, message, note, refresh, photoTicket) })
    }
}
