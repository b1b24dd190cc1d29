/*
 * Shows a fulfillment-status picker that reads and writes key strings while presenting the
 * matching labels.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MarketOrdersFulfillmentItem(
    private val fulfillment: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val options = listOf("" to "Tümü", "Pending" to "Bekliyor", "Preparing" to "Hazırlanıyor", "Shipped" to "Kargoda", "Delivered" to "Teslim edildi")
        val currentFulfillmentLabel = options.first { it.first == fulfillment.value }.second
        // The chosen label maps back to its key, so 'Kargoda' stores 'Shipped'; this lookup relies
        // on each label appearing only once.
        StringPicker("Teslimat durumu", options.map { it.second }, currentFulfillmentLabel, { label -> fulfillment.value = options.first { it.second == label }.first })
    }
}
