/*
 * Shows the report's total net sold quantity as a headline card. The purchased, sold and returned
 * totals are joined into one subtitle line, and each value is read from the JsonObject through
 * text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject

internal class MobileProductFlowTotalsCard(
    private val r: JsonObject,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ReportTotalCard(
            "Toplam net satış",
            text(r, "totalNetSoldQuantity"),
            "Alış " + text(r, "totalPurchasedQuantity") + " · Satış " + text(r, "totalSoldQuantity") + " · İade " + text(r, "totalReturnedQuantity"),
        )
    }
}
