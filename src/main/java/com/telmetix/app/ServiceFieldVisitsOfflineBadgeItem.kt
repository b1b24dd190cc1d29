/*
 * Draws one ticket from a JSON list as a default-styled Card holding its offline badge content,
 * passing the shared offlineTicket state straight through.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

class ServiceFieldVisitsOfflineBadgeItem(
    private val items: List<JsonObject>,
    private val offlineTicket: MutableState<Long?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val ticket = items[index]
        Card {
            ServiceFieldVisitsOfflineBadgeContent(ticket, offlineTicket)
        }
    }
}
