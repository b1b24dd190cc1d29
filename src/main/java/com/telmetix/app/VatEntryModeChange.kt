/*
 * Line mutation that writes the given Long into the vatEntryMode property.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class VatEntryModeChange(
    private val mode: Long,
) : (JsonObject) -> Unit {
    override fun invoke(line: JsonObject) {
            val modeValue = mode
            line.addProperty("vatEntryMode", modeValue)
        }
}
