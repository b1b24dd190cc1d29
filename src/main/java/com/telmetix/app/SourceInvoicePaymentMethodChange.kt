/*
 * Writes the chosen method number into the JSON values as a numeric paymentMethod property.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoicePaymentMethodChange(
    private val method: Long
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        values.addProperty("paymentMethod", method)
    }
}
