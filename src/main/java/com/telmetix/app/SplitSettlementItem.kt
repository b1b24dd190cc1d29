/*
 * Draws one row with a checkbox labelled "Karma ödeme", whose state shows the useSplitSettlement
 * flag in values; toggling it runs ToggleSplitSettlement with the shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.google.gson.JsonObject
import com.telmetix.app.data.sBool

@Composable
internal fun LazyItemScope.SplitSettlementItem(
    values: MutableState<JsonObject>,
    estimate: MutableState<JsonObject>,
    loyalty: MutableState<List<JsonObject>>,
    busy: MutableState<Boolean>
) {
    // The checkbox is disabled while busy is true. Its handler is reused across recompositions
    // until values, estimate or loyalty is replaced.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) { Checkbox(checked = values.value.sBool("useSplitSettlement"), enabled = !busy.value, onCheckedChange = remember(values, estimate, loyalty) { ToggleSplitSettlement(busy, values, estimate, loyalty) }); Text("Karma ödeme") }
}
