/*
 * Draws one vehicle inside a lazy list: plate, description, kilometers, driver and active status
 * come from vehicle, and action buttons appear only when flags in data allow them. Buttons act by
 * writing to two states the caller passes in, so whatever reads those states reacts. A warehouse
 * button stores a warehouse id, and the other buttons store a route path built from id.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class VehicleItemContent(
    private val vehicle: JsonObject,
    private val data: JsonObject,
    private val routeState: MutableState<String>,
    private val id: Long?,
    private val warehouseState: MutableState<Long>,
) {
    /**
     * Delegated properties, so each assignment writes straight through to the caller's
     * MutableState.
     */
    private var route: String by routeState
    private var warehouse: Long by warehouseState

    @Composable
    fun LazyItemScope.Content() {
        Text(vehicle.sText("plate"), style = MaterialTheme.typography.headlineSmall)
        Text(vehicle.sText("description"))
        Text("KM · ${vehicle.sText("kilometers")}")
        // A blank driver falls back to a fixed label.
        Text("Sürücü · ${vehicle.sText("driver").ifBlank { "Atanmadı" }}")
        Text(if (vehicle.sBool("isActive")) "Aktif" else "Pasif")
        // Warehouse link only when the vehicle has a warehouse and the user may view it
        if (vehicle.sId("warehouseId") > 0L && data.sBool("canViewWarehouse")) {
            TextButton(onClick = { warehouse = vehicle.sId("warehouseId") }) { Text("Depoyu aç") }
        }
        if (data.sBool("canEdit")) {
            // Keyed on routeState and id, so the lambda is rebuilt when either changes and the
            // path follows the current id.
            TextButton(onClick = remember(routeState, id) { { route = "/araclar/$id/duzenle" } }) { Text("Düzenle") }
        }
        if (data.sBool("canReset")) {
            TextButton(onClick = remember(routeState, id) { { route = "/araclar/$id/km-sifirla" } }) { Text("KM sıfırla") }
        }
        Text("İşlem geçmişi", style = MaterialTheme.typography.titleMedium)
    }
}
