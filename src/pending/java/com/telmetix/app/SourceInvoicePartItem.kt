/*
 * Renders the editor for one payment part at a given index: a method choice, a cash register
 * choice for methods 1 to 3, an amount field and a remove button. Each change handler is built
 * from the row read during this composition. editPart in the companion is the shared way to
 * replace a row with an edited copy.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

internal class SourceInvoicePartItem(
    private val registers: Map<Long, String>,
    private val parts: MutableState<List<JsonObject>>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(`$this$itemsIndexed`: LazyItemScope, index: Int) {
        // This throws if index is outside the current parts list, so callers must compose only
        // indices that exist.
        val row = readParts(parts)[index]
        QuoteChoice(
            title = "Ödeme türü",
            value = sId(row, "method"),
            options = settlementMethods,
            onValue = PartMethodChange(busy, parts, index, row, estimate, loyalty),
        )
        // Only methods 1 to 3 are tied to a cash register.
        if (sId(row, "method") in 1..3) {
            QuoteChoice(
                title = "Kasa",
                value = sId(row, "cashRegisterId"),
                options = registers,
                onValue = PartRegisterChange(busy, parts, index, row, estimate, loyalty),
            )
        }
        // The amount is shown as text, and new parts start at 0.
        QuoteNumber(
            value = sText(row, "amount"),
            label = "Tutar",
            onValue = PartAmountChange(busy, parts, index, row, estimate, loyalty),
        )
        TextButton(
            onClick = remember(parts, index, estimate, loyalty) {
                PartRemoveAction(parts, index, estimate, loyalty)
            },
            enabled = !readBusy(busy),
        ) { Text("Kaldır") }
    }

    companion object {
        // Replaces the part at index with an edited copy and drops the stale preview.
        fun editPart(
            busy: MutableState<Boolean>,
            parts: MutableState<List<JsonObject>>,
            index: Int,
            row: JsonObject,
            estimate: MutableState<JsonObject?>,
            loyalty: MutableState<List<JsonObject>>,
            change: (JsonObject) -> Unit,
        ) {
            // Edits are dropped, not queued, while the busy flag is set.
            if (readBusy(busy)) return
            val next = readParts(parts).toMutableList()
            // deepCopy leaves the captured row and the old list untouched: for parts [A, B] at
            // index 1, the result is [A, B'] and only B' carries the change.
            next[index] = row.deepCopy().also(change)
            writeParts(parts, next)
            // An estimate computed from the old parts no longer matches them, so it is cleared
            // after every edit.
            clearPreview(estimate, loyalty)
        }
    }
}
