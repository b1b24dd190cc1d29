/*
 * Shows a shipment's lastError field, read through text, as an error banner in a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.MarketOrderShipmentErrorItem(shipment: JsonObject) {
    ErrorBanner(text(shipment, "lastError"))
}
