/*
 * Click handler that starts a service visit for one ticket. In offline mode, or when FieldDayStore
 * reports the field day enabled for this session at the current API base URL, it only stores the
 * ticket id in offlineTicket and returns. Otherwise it launches submitVisit in the given coroutine
 * scope with the ticket's id field, null, the success text Ziyaret başlatıldı and the shared busy,
 * error, message, note, refresh and photo states.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class ServiceVisitStartAction(
    private val identity: MobileSessionScope?,
    private val ticketId: Long,
    private val ticket: JsonObject,
    private val offline: MutableState<Boolean>,
    private val flowScope: FlowRowScope,
    private val offlineTicket: MutableState<Long?>,
    private val coroutineScope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val store: ServiceVisitOutbox?,
    private val permissions: Set<String>,
    private val context: Context,
    private val note: MutableState<String>,
    private val refresh: MutableState<Int>,
    private val photoTicket: MutableState<Long?>
) : () -> Unit {
    /**
     * A null identity skips the field-day lookup, and getOrDefault(false) makes any exception from
     * it count as not enabled, so the visit is submitted online.
     */
    override fun invoke() {
        // Offline mode or an enabled field day routes the ticket to the offline flow instead of submitting.
        if (offline.value || (identity != null && runCatching { FieldDayStore.get().enabled(ApiProvider.baseURL, identity!!) }.getOrDefault(false))) {
            offlineTicket.value = ticketId
            return
        }

        coroutineScope.submitVisit(
            busy, error, message, store, identity, permissions, context, note, refresh, photoTicket, fieldId(ticket, "id"), null, "Ziyaret başlatıldı.")
    }
}
