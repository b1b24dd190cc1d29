/*
 * Shows the sales price, formatted by money with the item's currency code, as a labeled detail
 * row.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.SalesPriceRowItem(d: JsonObject) {
    DetailRow("Satış fiyatı", money(d.text("salesPrice"), d.text("currencyCode")))
}
