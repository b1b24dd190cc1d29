/*
 * Shows the VAT rate as a detail row, adding a percent sign before the raw text value.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.VatRateRowItem(d: JsonObject) {
    DetailRow("KDV oranı", "%" + d.text("vatRate"))
}
