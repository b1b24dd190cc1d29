/*
 * Shows a total-profit card from a report JSON object: profitTry goes through money as TRY, while
 * sales and cost appear only through text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject

internal class ReportTotalItem(private val r: JsonObject) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { ReportTotalCard("Toplam kâr", money(text(r, "profitTry"), "TRY"), "Satış ${text(r, "salesTry")} · Maliyet ${text(r, "costTry")}") }
}
