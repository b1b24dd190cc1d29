package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * Missing, null, object or array values all give an empty string.
 */
fun JsonObject.sText(key: String): String = this[key]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
/**
 * Missing or non-numeric text gives 0, so 0 also means absent.
 */
fun JsonObject.sId(key: String): Long = sText(key).toLongOrNull() ?: 0
/**
 * Missing, null or unparseable values become zero; no exception escapes.
 */
fun JsonObject.sDecimal(key: String): BigDecimal = runCatching { this[key]?.takeUnless { it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO }.getOrDefault(BigDecimal.ZERO)
fun JsonObject.sBool(key: String): Boolean = this[key]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
/**
 * Non-object entries are dropped.
 */
fun JsonObject.sRows(key: String): List<JsonObject> = this[key]?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf { row -> row.isJsonObject }?.asJsonObject }.orEmpty()
fun JsonObject.sObject(key: String): JsonObject = this[key]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
fun jsonRows(rows: List<JsonObject>): JsonArray = JsonArray().apply { rows.forEach { add(it as JsonElement) } }
fun JsonObject.sLong(key: String): Long = sId(key)
fun JsonObject.sArray(key: String): List<JsonObject> = sRows(key)
// The same readers called with the row as first argument.
@JvmName("sTextOf") fun sText(obj: JsonObject, key: String): String = obj.sText(key)
@JvmName("sIdOf") fun sId(obj: JsonObject, key: String): Long = obj.sId(key)
@JvmName("sLongOf") fun sLong(obj: JsonObject, key: String): Long = obj.sId(key)
@JvmName("sDecimalOf") fun sDecimal(obj: JsonObject, key: String): BigDecimal = obj.sDecimal(key)
@JvmName("sBoolOf") fun sBool(obj: JsonObject, key: String): Boolean = obj.sBool(key)
@JvmName("sRowsOf") fun sRows(obj: JsonObject, key: String): List<JsonObject> = obj.sRows(key)
@JvmName("sArrayOf") fun sArray(obj: JsonObject?, key: String): List<JsonObject> = obj?.sRows(key).orEmpty()
@JvmName("sObjectOf") fun sObject(obj: JsonObject, key: String): JsonObject = obj.sObject(key)
