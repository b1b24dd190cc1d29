package com.telmetix.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Readers for the API's JSON rows. A missing key, JSON null, an object or array where a value is
// expected, or text that is not a number never throws: each reader gives its empty value instead.

fun JsonElement?.text(): String = this?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

/** Blank text gives [fallback]. */
fun JsonObject.text(key: String, fallback: String = ""): String = this[key].text().ifBlank { fallback }
@JvmName("textOf") fun text(obj: JsonObject, key: String): String = obj.text(key)

/** Null only for a missing key, JSON null, an object or an array; blank text stays. */
fun JsonObject.nullableText(key: String): String? = this[key]?.takeIf { it.isJsonPrimitive }?.asString
@JvmName("nullableTextOf") fun nullableText(obj: JsonObject, key: String): String? = obj.nullableText(key)

/** The first of [keys] whose text is not blank. */
fun JsonObject.firstText(vararg keys: String): String = keys.firstNotNullOfOrNull { text(it).ifBlank { null } }.orEmpty()
@JvmName("firstTextOf") fun firstText(obj: JsonObject, vararg keys: String): String = obj.firstText(*keys)

/** A number, or text holding a whole number; a fraction is cut to its whole part. */
fun JsonElement?.longOrNull(): Long? = runCatching { this?.takeIf { it.isJsonPrimitive && !it.asJsonPrimitive.isBoolean }?.asLong }.getOrNull()
fun JsonElement?.long(): Long = longOrNull() ?: 0
fun JsonObject.longOrNull(key: String): Long? = this[key].longOrNull()
fun JsonObject.long(key: String): Long = this[key].long()
@JvmName("longOf") fun long(obj: JsonObject, key: String): Long = obj.long(key)
fun JsonObject.long_(key: String): Long = long(key)
@JvmName("long_Of") fun long_(obj: JsonObject, key: String): Long = obj.long(key)

fun JsonObject.int(key: String): Int = this[key].longOrNull()?.toInt() ?: 0
@JvmName("intOf") fun int(obj: JsonObject, key: String): Int = obj.int(key)
fun JsonObject.int_(key: String): Int = int(key)
@JvmName("int_Of") fun int_(obj: JsonObject, key: String): Int = obj.int(key)

fun JsonObject.doubleOrNull(key: String): Double? = this[key]?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
@JvmName("doubleOrNullOf") fun doubleOrNull(obj: JsonObject, key: String): Double? = obj.doubleOrNull(key)

/** A JSON boolean, or the text "true"/"false"; anything else gives [default]. */
fun JsonObject.bool(key: String, default: Boolean = false): Boolean =
    this[key]?.takeIf { it.isJsonPrimitive }?.asString?.lowercase()?.toBooleanStrictOrNull() ?: default
@JvmName("boolOf") fun bool(obj: JsonObject, key: String, default: Boolean = false): Boolean = obj.bool(key, default)

/** The object rows of an array; other entries are dropped. */
fun JsonObject.array(key: String): List<JsonObject> =
    this[key]?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf { row -> row.isJsonObject }?.asJsonObject }.orEmpty()
@JvmName("arrayOf") fun array(obj: JsonObject, key: String): List<JsonObject> = obj.array(key)

/** Typed number text; a comma is read as the decimal point. */
fun decimalOrNull(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

// The service screens' names for the same readers.
fun JsonObject.fieldText(key: String): String = text(key)
@JvmName("fieldTextOf") fun fieldText(obj: JsonObject, key: String): String = obj.text(key)
fun JsonObject.fieldId(key: String): Long = long(key)
@JvmName("fieldIdOf") fun fieldId(obj: JsonObject, key: String): Long = obj.long(key)
