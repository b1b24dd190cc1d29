/*
 * Forwards each edited text to putValue as a JSON string primitive, together with the captured
 * field key, flag and objects.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal class BusinessFieldsTextChange(
    private val change: (JsonObject) -> Unit,
    private val value: JsonObject,
    private val key: String,
    private val transfer: Boolean,
    private val packet: JsonObject,
) : (String) -> Unit {
    override fun invoke(text: String) {
        putValue(change, value, key, transfer, packet, JsonPrimitive(text))
    }
}
