/*
 * Summary card for the total open balance that passes the row's total text to money() with TRY.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

class MobileAgingTotalItem(
    private val r: JsonObject,
) {

    @Composable
    fun LazyItemScope.Content() {
        ReportTotalCard(
            label = "Toplam açık bakiye",
            value = money(text(r, "total"), "TRY"),
        )
    }
}
