/*
 * Line mutation that writes the stored text into the object's description property.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class DescriptionChange(
    private val text: String,
) : (JsonObject) -> Unit {
    override fun invoke(line: JsonObject) {
            val valueText = text
            line.addProperty("description", valueText)
        }
}
