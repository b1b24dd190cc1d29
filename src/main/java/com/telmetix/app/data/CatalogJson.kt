package com.telmetix.app.data

import com.google.gson.JsonObject

/**
 * A numeric value, or null when the key is missing, null or not a number.
 */
fun JsonObject.sNumber(key: String): Number? = this[key]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asNumber

/**
 * Missing or non-numeric values give 0, as sId does.
 */
fun JsonObject.sInt(key: String): Int = sNumber(key)?.toInt() ?: sText(key).toIntOrNull() ?: 0
