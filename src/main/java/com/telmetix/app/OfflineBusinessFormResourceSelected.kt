/*
 * Handles a record pick by storing the id and then copying that record's saved data from the
 * packet's entries map into the form body.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class OfflineBusinessFormResourceSelected(
    private val packet: JsonObject,
    private val kind: JsonObject,
    private val resource: MutableState<Long?>,
    private val body: MutableState<JsonObject>
) : (Long) -> Unit {

    override fun invoke(id: Long) {
        resource.value = id
        val entries = packet.getAsJsonObject("entries")
        val key = kind.get("resource").asString + "/" + id
        // For resource "x" and id 42 the key is "x/42". A missing entry or data gives an empty
        // object, and the deep copy keeps body edits out of the packet.
        val data = entries.getAsJsonObject(key)?.getAsJsonObject("data")
            ?.deepCopy()
            ?: JsonObject()
        body.value = BusinessFormRules.editable(data)
    }
}
