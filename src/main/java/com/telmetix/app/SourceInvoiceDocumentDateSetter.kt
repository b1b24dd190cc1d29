/*
 * Setter for the document date that wraps each incoming date string in a
 * SourceInvoiceDocumentDateChange. It passes that change to applyChange along with the busy,
 * values, estimate and loyalty states it holds.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SourceInvoiceDocumentDateSetter(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : (String) -> Unit {
    override fun invoke(date: String) {
        applyChange(
            busy,
            values,
            estimate,
            loyalty,
            SourceInvoiceDocumentDateChange(date)
        )
    }
}
