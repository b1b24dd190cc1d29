/*
 * Appends a payment part with a random operation id, method 1 and amount 0 to the parts list, then
 * clears the preview state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.util.UUID

internal class AddPartAction(
    private val parts: MutableState<List<JsonObject>>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>,
) : () -> Unit {
    override fun invoke() {
        // The + operator builds a new list, leaving the old one untouched.
        val next = readParts(parts) + JsonObject().apply {
            addProperty("operationId", UUID.randomUUID().toString())
            addProperty("method", 1)
            addProperty("amount", 0)
        }
        writeParts(parts, next)
        clearPreview(estimate, loyalty)
    }
}
