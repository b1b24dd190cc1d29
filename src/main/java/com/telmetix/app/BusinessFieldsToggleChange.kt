/*
 * Forwards each checked state to putValue as a JSON boolean primitive, reusing the captured field
 * key, transfer flag and objects.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal class BusinessFieldsToggleChange(
    private val change: (JsonObject) -> Unit,
    private val value: JsonObject,
    private val key: String,
    private val transfer: Boolean,
    private val packet: JsonObject,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        putValue(change, value, key, transfer, packet, JsonPrimitive(checked))
    }
}
