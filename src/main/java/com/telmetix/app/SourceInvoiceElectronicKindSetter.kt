/*
 * Setter for the electronic kind that wraps each incoming kind number in a
 * SourceInvoiceElectronicKindChange. It passes that change to applyChange along with the busy,
 * values, estimate and loyalty states it holds.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SourceInvoiceElectronicKindSetter(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : (Long) -> Unit {
    override fun invoke(kind: Long) {
        applyChange(
            busy,
            values,
            estimate,
            loyalty,
            SourceInvoiceElectronicKindChange(kind)
        )
    }
}
