/*
 * Setter for the note that wraps each incoming text in a SourceInvoiceNoteChange. It passes that
 * change to applyChange along with the busy, values, estimate and loyalty states it holds.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SourceInvoiceNoteSetter(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : (String) -> Unit {
    override fun invoke(text: String) {
        applyChange(
            busy,
            values,
            estimate,
            loyalty,
            SourceInvoiceNoteChange(text)
        )
    }
}
