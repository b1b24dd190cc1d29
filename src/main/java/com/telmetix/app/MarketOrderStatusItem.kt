/*
 * Shows an order's status field, passed through marketOrderStatus, as a detail row titled "Durum".
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.MarketOrderStatusItem(order: JsonObject) {
    DetailRow("Durum", marketOrderStatus(text(order, "status")))
}
