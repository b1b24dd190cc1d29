package com.telmetix.app

import com.google.gson.JsonObject

// The social workspace pieces read a model's rows in the function form.
@JvmName("socialRowsOf") internal fun socialRows(obj: JsonObject, key: String): List<JsonObject> = obj.socialRows(key)
