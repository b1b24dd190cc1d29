/*
 * Maps a JSON object to the string r- followed by its long id field.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object ReferenceLabel : (JsonObject) -> String { override fun invoke(it: JsonObject): String = "r-${it.long("id")}" }
