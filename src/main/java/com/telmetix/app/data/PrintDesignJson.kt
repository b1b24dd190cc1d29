package com.telmetix.app.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.telmetix.app.asJson

// The print designs screen's names for the JSON readers: an element as an object, a field's text.
fun sObj(value: JsonElement?): JsonObject = value.asJson()
@JvmName("sStrOf") fun sStr(obj: JsonObject, key: String): String = obj.sText(key)
