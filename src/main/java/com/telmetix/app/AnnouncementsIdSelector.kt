/*
 * Key selector that reads a row's "id" field as a Long.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object AnnouncementsIdSelector : (JsonObject) -> Long {
    override fun invoke(it: JsonObject): Long = it.get("id").asLong
}
