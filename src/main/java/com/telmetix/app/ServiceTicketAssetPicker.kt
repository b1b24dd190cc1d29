/*
 * Draws the optional asset choice for a service ticket, listing a leading entry with id 0 and then
 * each asset's id and label, and writes the picked id into the shared asset state through
 * ServiceTicketAssetSetter.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

internal class ServiceTicketAssetPicker(
    private val assets: List<JsonObject>,
    private val asset: MutableState<Long>,
    private val busy: MutableState<Boolean>,
    private val createCustomer: MutableState<Boolean>,
    private val createAsset: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // "0" seçeneği varlıksız devam etmek içindir.
        val options = listOf(0L to "Varlık olmadan devam et") +
            assets.map { long(it, "id") to text(it, "label") }
        // The picker is locked while busy or while either create flow is open.
        val enabled = !busy.value && !createCustomer.value && !createAsset.value
        // remember keeps one setter across recompositions, giving the picker a stable callback.
        val onSelect = remember { ServiceTicketAssetSetter(asset) }
        ServiceChoicePicker("Varlık (isteğe bağlı)", options, asset.value, enabled, onSelect)
    }
}
