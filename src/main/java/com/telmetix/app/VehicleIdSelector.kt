/*
 * Maps a vehicle JSON object to its id value as a Long.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal object VehicleIdSelector : (JsonObject) -> Long {
    override fun invoke(it: JsonObject): Long = it.sId("id")
}
