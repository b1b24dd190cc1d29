/*
 * Turns a photo JSON object into a key string built from its id.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object PhotoKeyMapper : (JsonObject) -> String {
  override fun invoke(photo: JsonObject): String = "photo-${photo.long("id")}"
}
