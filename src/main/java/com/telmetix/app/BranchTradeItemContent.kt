/*
 * Renders one return line as a lazy-list item: a label showing the product and remaining amount,
 * plus a numeric input only while remaining parses to a positive decimal. The input reads its text
 * from the shared quantities map by line id, and edits go through a BranchTradeQuantityChange, so
 * BranchTradeSubmitAction later validates exactly what was typed here.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/** Draws a return-line row and, while quantity remains, its quantity field. */
private class BranchTradeItemContent(
    private val line: JsonObject,
    private val enabled: Boolean,
    private val quantities: androidx.compose.runtime.MutableState<Map<Long, String>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        val lineId = branchId(line, "id")
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("${sText(line, "product")} · Kalan: ${sText(line, "remaining")}")
        val remaining = branchDecimal(sText(line, "remaining"))
        // remember keyed on quantities and lineId keeps one handler per line across
        // recompositions. A null, zero or negative remaining (for example "0") hides the field,
        // and orEmpty shows an empty field when nothing is stored.
        if (remaining != null && remaining.signum() == 1) BranchTradeNumber("İade miktarı", quantitiesValue(quantities)[lineId].orEmpty(), enabled, remember(quantities, lineId) { BranchTradeQuantityChange(lineId, quantities) })
        }
    }
}
