/*
 * Builds a key of the form offline:<operationId> from a JSON object's operationId string.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object OfflineOperationKey : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return "offline:${it["operationId"].asString}"
    }
}
