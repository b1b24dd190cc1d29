/*
 * Shows the standard cost, formatted by money with the item's currency code, as a labeled detail
 * row.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.StandardCostRowItem(d: JsonObject) {
    DetailRow("Standart maliyet", money(d.text("standardCost"), d.text("currencyCode")))
}
