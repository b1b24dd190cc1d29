/*
 * Extracts a row's payment date, keeping at most its first ten characters.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object PaymentDateOf : Function1<JsonObject, String> {
    override fun invoke(row: JsonObject) = row.text("paymentDate").take(10)
}
