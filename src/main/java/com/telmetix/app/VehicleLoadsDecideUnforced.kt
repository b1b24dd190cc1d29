/*
 * Holds every argument decideVehicleLoads needs, so the decision can run later as a no-argument
 * callback, always with forceClose set to false. All values are fixed at construction, so a later
 * call reuses the same transfer id, load list and state holders.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class VehicleLoadsDecideUnforced(
    private val state: SalesVehicleLoadsState,
    private val transferId: Long?,
    private val base: String,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val onRefreshFailure: (String) -> Unit,
    private val loads: List<JsonObject>
) : () -> Unit {
    override fun invoke() {
        // Only the forceClose flag differs from VehicleLoadsDecideForced.
        decideVehicleLoads(state, transferId, base, scope, coroutine, password, error, onRefreshFailure, loads, forceClose = false)
    }
}
