/*
 * Writes the chosen payment method id into a quotation change object unchanged.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class PaymentMethodChange(private val paymentMethodId: Long) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("paymentMethod", paymentMethodId)
    }
}
