package com.telmetix.app.data

import com.google.gson.JsonObject

/**
 * Missing or non-numeric values read as 0.
 */
fun JsonObject.sDouble(key: String): Double = sText(key).toDoubleOrNull() ?: 0.0
