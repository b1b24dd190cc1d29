/*
 * Reads a row's "id" field with sId, for any place that expects a JsonObject-to-value function.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal object OpenOrderIdMapper : Function1<JsonObject, Any?> {
    override fun invoke(it: JsonObject): Any? {
        return sId(it, "id")
    }
}
