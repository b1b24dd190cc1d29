/*
 * Shows the price list picker. requiredLabel marks its label as required according to
 * requiresPrice, and the chosen id goes to setPrice.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import com.telmetix.app.data.PriceListOption

@Composable
private fun UpsertFormPricePicker(
    requiresPrice: Boolean,
    prices: List<PriceListOption>,
    priceId: Long,
    setPrice: (Long) -> Unit,
) {
    PricePicker(
        label = requiredLabel("Fiyat listesi", requiresPrice),
        options = prices,
        selectedId = priceId,
        onSelected = setPrice,
    )
}
