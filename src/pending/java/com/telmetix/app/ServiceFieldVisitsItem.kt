package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope

// Item content of the field visits list: one card per service ticket.
private class ServiceFieldVisitsItem(
    private val items: List<JsonObject>,
    private val expandedTicket: MutableState<String?>,
    private val history: MutableState<Map<String, List<JsonObject>>>,
    private val current: MutableState<String?>,
    private val permissions: Set<String>,
    private val store: ServiceVisitOutbox,
    private val formTicket: MutableState<String?>,
    private val context: Context,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<String?>,
    private val pending: MutableState<List<QueuedServiceVisit>>,
    private val identity: MobileSessionScope,
    private val offline: MutableState<List<QueuedServiceVisit>>,
    private val offlineTicket: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val message: MutableState<String?>,
    private val note: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val photoTicket: MutableState<String?>
) {
    /**
     * As an operator, invoke lets an instance be called directly with a scope and index, like an
     * item lambda.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must fall within items; an out-of-range index throws IndexOutOfBoundsException.
        val ticket = items[index]
        // The same MutableState holders go to the card content, so edits made inside one card
        // change shared list state, such as which ticket is expanded or busy, for every card.
        Card(colors = CardDefaults.cardColors(containerColor = dashboardPanel), content = ServiceFieldVisitsCardContent(ticket, expandedTicket, history, current, permissions, store, formTicket, context, error, busy, loading, pending, identity, offline, offlineTicket, coroutineScope, message, note, refresh, photoTicket))
    }
}
