/*
 * Stores a write as a random key plus its body serialized to JSON with Gson, and parses that JSON
 * back into nested maps, lists, booleans, numbers and strings.
 */
package com.telmetix.app

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.UUID

data class SalesWriteAttempt(
  val key: String,
  val payload: String,
) {
  /**
   * The payload must be a JSON object, or asJsonObject throws.
   */
  fun body(): Map<String, Any?> = JsonParser.parseString(payload).asJsonObject.entrySet().associate { (k, v) -> k to v.decode() }
  private fun JsonElement.decode(): Any? = when {
    isJsonNull -> null
    isJsonObject -> asJsonObject.entrySet().associate { (k, v) -> k to v.decode() }
    isJsonArray -> asJsonArray.map { it.decode() }
    asJsonPrimitive.isBoolean -> asBoolean
    // Every JSON number comes back as BigDecimal, so an Int 5 passed to create returns as
    // BigDecimal 5.
    asJsonPrimitive.isNumber -> asBigDecimal
    else -> asString
  }
  companion object {
    fun create(body: Map<String, Any?>): SalesWriteAttempt = SalesWriteAttempt(UUID.randomUUID().toString(), Gson().toJson(body))
  }
}
