package com.telmetix.app.data

import com.google.gson.JsonObject
import java.math.BigDecimal

// The two-argument forms of the JSON readers in SalesVisitPresentation.2.kt, as many screens call them.
fun sText(row: JsonObject, key: String): String = row.sText(key)
fun sId(row: JsonObject, key: String): Long = row.sId(key)
fun sDecimal(row: JsonObject, key: String): BigDecimal = row.sDecimal(key)
fun sBool(row: JsonObject, key: String): Boolean = row.sBool(key)
fun sRows(row: JsonObject, key: String): List<JsonObject> = row.sRows(key)
fun sObject(row: JsonObject, key: String): JsonObject = row.sObject(key)

/**
 * Missing or non-numeric values read as 0.
 */
fun JsonObject.sDouble(key: String): Double = sText(key).toDoubleOrNull() ?: 0.0
