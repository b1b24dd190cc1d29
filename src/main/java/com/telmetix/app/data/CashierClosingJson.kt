package com.telmetix.app.data

import com.google.gson.JsonObject

// The two-argument readers that the cashier closing review calls, beside sText/sId.
fun sBoolean(row: JsonObject, key: String): Boolean = row.sBool(key)

fun sNullableObject(row: JsonObject?, key: String): JsonObject? = row?.get(key)?.takeIf { it.isJsonObject }?.asJsonObject
