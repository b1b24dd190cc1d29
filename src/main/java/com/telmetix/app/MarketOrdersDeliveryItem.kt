/*
 * Shows a delivery-method picker that converts between the key strings stored in the delivery
 * state and the labels it displays, in both directions.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MarketOrdersDeliveryItem(
    private val delivery: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val options = listOf("" to "Tümü", "pickup" to "Mağazadan teslim", "shipping" to "Kargo ile teslimat")
        // delivery.value must equal one of the keys, or first throws NoSuchElementException; for
        // example 'shipping' yields 'Kargo ile teslimat'.
        val currentDeliveryLabel = options.first { it.first == delivery.value }.second
        StringPicker("Teslim şekli", options.map { it.second }, currentDeliveryLabel, { label -> delivery.value = options.first { it.second == label }.first })
    }
}
