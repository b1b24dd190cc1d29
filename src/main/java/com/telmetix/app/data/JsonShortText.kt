package com.telmetix.app.data

import com.google.gson.JsonObject

/** A field's text, as the supplier payment detail shows it; blank when missing. */
fun JsonObject.s(key: String): String = sText(key)
