/*
 * Renders one pending outbox visit as a dashboardPanel-coloured Card, forwarding the coroutine
 * scope, outbox store and every state holder unchanged to the content.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox

import kotlinx.coroutines.CoroutineScope

class ServiceFieldVisitsOutboxItem(
    private val items: List<PendingServiceVisit>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val store: ServiceVisitOutbox,
    private val message: MutableState<String?>,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>,
    private val removePending: MutableState<PendingServiceVisit?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val visit = items[index]
        Card(
            colors = CardDefaults.cardColors(containerColor = dashboardPanel)
        ) {
            // State holders are shared by reference, so content writes to busy, message, refresh,
            // error or removePending reach the caller.
            ServiceFieldVisitsOutboxContent(visit, scope, busy, store, message, refresh, error, removePending)
        }
    }
}
