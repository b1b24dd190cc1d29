/*
 * Setter for the document warehouse that wraps each incoming id in a SourceInvoiceWarehouseChange.
 * It passes that change to applyChange along with the busy, values, estimate and loyalty states it
 * holds.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SourceInvoiceWarehouseSetter(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        applyChange(
            busy,
            values,
            estimate,
            loyalty,
            SourceInvoiceWarehouseChange(id)
        )
    }
}
