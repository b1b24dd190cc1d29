/*
 * Returns a callback that passes each payment method id to changeValues as a SetPaymentMethod.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun PaymentMethodChanged(values: MutableState<JsonObject>): (Long) -> Unit =
    { paymentMethod -> changeValues(values, SetPaymentMethod(paymentMethod)) }
