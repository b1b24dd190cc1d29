/*
 * Saves one order's campaign revision selection when invoked as a no-argument callback. It sets a
 * saving flag, then sends the row version and sorted revision ids to the API within the given
 * scope. On success it clears pending changes and the error, and bumps the reload counter. On
 * failure it stores a user-facing message.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CampaignSaveAction(
    private val campaignScope: CoroutineScope,
    private val campaignSaving: MutableState<Boolean>,
    private val id: Long,
    private val d: JsonObject,
    private val selected: Set<Long>,
    private val campaignChanges: MutableState<Set<Long>?>,
    private val error: MutableState<String?>,
    private val reload: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        campaignSaving.value = true
        campaignScope.launch {
            // A fresh random UUID string is generated on every invocation, and the ids are sent in
            // ascending order regardless of set iteration order.
            runCatching { ApiProvider.api.selectOrderCampaigns(id, UUID.randomUUID().toString(), mapOf("rowVersion" to text(d, "rowVersion"), "revisionIds" to selected.sorted())) }
                .onSuccess {
                    campaignChanges.value = null
                    error.value = null
                    reload.value++
                }
                .onFailure { error.value = userMessage(it, "Kampanya seçimi kaydedilemedi.") }
            // Runs after either outcome, so the saving flag drops whether the request succeeded or
            // failed.
            campaignSaving.value = false
        }
    }
}
