/*
 * Callable that resets a shared Compose selection by setting its JSON object to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class SalesVehicleStockPanelSelectionClear(private val selected: MutableState<JsonObject?>) : () -> Unit {
    override fun invoke() {
        selected.value = null
    }
}
