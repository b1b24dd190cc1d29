/*
 * Wraps the chosen payment id in a PaymentMethodUpdate and applies it to the values state through
 * changeValues.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class PaymentMethodChange(
    private val values: MutableState<JsonObject>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        changeValues(values, PaymentMethodUpdate(id))
    }
}
