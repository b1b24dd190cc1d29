/*
 * Shows one shipment field, picked by key through text, as a titled detail row in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.MarketOrderShipmentRowItem(title: String, shipment: JsonObject, key: String) {
    DetailRow(title, text(shipment, key))
}
