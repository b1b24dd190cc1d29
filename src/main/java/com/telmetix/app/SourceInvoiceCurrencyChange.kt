/*
 * Writes the invoiceCurrencies entry at the stored index into the JSON values as currencyCode.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoiceCurrencyChange(
    private val index: Long
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        values.addProperty("currencyCode", invoiceCurrencies[index.toInt()])
    }
}
