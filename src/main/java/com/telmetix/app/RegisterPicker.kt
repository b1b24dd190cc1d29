/*
 * Shows invoiceRegisters in a JsonPicker whose label carries the current currency code. A null
 * placeId is passed as selected id 0, and each pick is written back through PlaceSelectedHandler.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class RegisterPicker(
    private val invoiceRegisters: List<JsonObject>,
    private val placeId: MutableState<Long?>,
    private val currencyCode: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        JsonPicker(
            label = "Kasa (${currencyCode.value}) *",
            items = invoiceRegisters,
            selectedId = placeId.value ?: 0L,
            true,
            onSelected = PlaceSelectedHandler(placeId)
        )
    }
}
