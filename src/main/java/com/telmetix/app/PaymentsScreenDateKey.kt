/*
 * Key function returning the first ten characters of a payment's `date` text.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object PaymentsScreenDateKey : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = text(it, "date").take(10)
}
