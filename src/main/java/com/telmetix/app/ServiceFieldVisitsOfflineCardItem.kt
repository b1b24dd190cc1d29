package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

/**
 * Renders one offline ticket in a dashboardPanel card. The state holders are passed by reference,
 * so writes made by the content reach the caller.
 */
class ServiceFieldVisitsOfflineCardItem(
    private val items: List<JsonObject>,
    private val identity: MobileSessionScope?,
    private val offline: MutableState<Boolean>,
    private val offlineTicket: MutableState<Long?>,
    private val photoTicket: MutableState<Long?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // identity may be null and is forwarded as is.
        val ticket = items[index]
        Card(
            colors = CardDefaults.cardColors(containerColor = dashboardPanel)
        ) {
            ServiceFieldVisitsOfflineCardContent(ticket, identity, offline, offlineTicket, photoTicket)
        }
    }
}
