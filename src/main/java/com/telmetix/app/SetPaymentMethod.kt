package com.telmetix.app

import com.google.gson.JsonObject

/** Reducer that sets the selected payment method id. */
class SetPaymentMethod(private val paymentMethod: Long) : (JsonObject) -> Unit {
    /**
     * Zero is stored as the number 0, unlike in SetCashRegister.
     */
    override fun invoke(change: JsonObject) = change.addProperty("paymentMethod", paymentMethod)
}
