/*
 * Writes the currency found at this position in quotationCurrencies into a quotation change
 * object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class CurrencyChange(private val index: Long) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("currency", quotationCurrencies[index.toInt()])
    }
}
