/*
 * Reads the "id" member of a Gson object as a Long.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object OfflineBusinessChoiceId : (JsonObject) -> Long {
    override fun invoke(obj: JsonObject) = obj["id"].asLong
}
