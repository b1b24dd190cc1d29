package com.telmetix.app.data

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

// Deterministic JSON form: object keys sorted, numbers normalized to plain decimals.
fun canonicalBusinessJson(value: JsonElement): String = when {
    // Keys are sorted so equal objects give the same text whatever their insertion order.
    value.isJsonObject -> value.asJsonObject.entrySet()
        .sortedBy { it.key }
        .joinToString(",", prefix = "{", postfix = "}") {
            JsonPrimitive(it.key).toString() + ":" + canonicalBusinessJson(it.value)
        }
    value.isJsonArray -> value.asJsonArray.joinToString(",", prefix = "[", postfix = "]") {
        canonicalBusinessJson(it)
    }
    // Numbers are normalized so 1.50 and 1.5 both give "1.5", and 1E+2 gives "100".
    value.isJsonPrimitive && value.asJsonPrimitive.isNumber -> value.asBigDecimal
        .stripTrailingZeros()
        .toPlainString()
    else -> value.toString()
}
