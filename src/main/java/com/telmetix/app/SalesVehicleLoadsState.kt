/*
 * Fetches vehicle loads for the sales field screen and shows each new load id at most once. check
 * runs only when it is idle and no list is shown. It records every fetched id in presented and
 * keeps results only if the base URL and session scope still match.
 */
package com.telmetix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sId

import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

internal class SalesVehicleLoadsState {
    var loads by mutableStateOf<List<JsonObject>?>(null)
    var checking by mutableStateOf(false)
    var deciding by mutableStateOf(false)
    private val presented = LinkedHashSet<Long>()

    // Automatic checks only show loads when at least one id has not been presented yet.
    suspend fun check(base: String, scope: MobileSessionScope, manual: Boolean, canPrompt: () -> Boolean = { true }): String? {
        // A non-null loads means a list is still shown, so nothing is fetched until it is cleared.
        if (checking || deciding || loads != null || !isCurrent(base, scope)) return null
        checking = true
        return try {
            val current = ApiProvider.api.salesFieldVehicleLoads()
            if (isCurrent(base, scope) && (manual || (canPrompt() && current.any { it.sId("id") !in presented }))) {
                // Ids are recorded even on a manual check, so a later automatic check of the same
                // list shows nothing.
                presented.addAll(current.map { it.sId("id") })
                loads = current
            }
            null
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // Automatic checks fail silently; only a manual check on the current session returns a
            // message.
            if (manual && isCurrent(base, scope)) loadFailure(error, "Araç yüklemeleri alınamadı.") else null
        } finally { checking = false }
    }
    fun isCurrent(base: String, scope: MobileSessionScope) = ApiProvider.baseURL == base && ApiProvider.currentScope == scope
}
