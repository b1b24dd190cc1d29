/*
 * Writes the chosen valid-until string into a quotation change object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class ValidUntilChange(private val v: String) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("validUntil", v)
    }
}
