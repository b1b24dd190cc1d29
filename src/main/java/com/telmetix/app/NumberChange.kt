/*
 * Line mutation that stores a BigDecimal under the given key.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import java.math.BigDecimal

internal class NumberChange(
    private val key: String,
    private val number: BigDecimal,
) : (JsonObject) -> Unit {
    override fun invoke(line: JsonObject) {
            val keyValue = key
            val numberValue = number
            line.addProperty(keyValue, numberValue)
            // Setting unitPrice also writes the same number to manualPrice, while any other key
            // touches only itself.
            if (keyValue == "unitPrice") line.addProperty("manualPrice", numberValue)
        }
}
