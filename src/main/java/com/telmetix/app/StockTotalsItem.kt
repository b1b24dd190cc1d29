/*
 * Builds a lazy-list item that shows the stock report's total value in TRY and its total quantity
 * in ReportTotalCard.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal fun StockTotalsItem(r: JsonObject): @Composable LazyItemScope.() -> Unit = {
    ReportTotalCard("Toplam stok değeri", money(text(r, "totalValueTry"), "TRY"), "Toplam miktar ${text(r, "totalQuantity")}")
}
