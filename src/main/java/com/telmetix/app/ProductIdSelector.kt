/*
 * Singleton function that maps a JsonObject row to the sId result of its productId field.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object ProductIdSelector : (JsonObject) -> Any? {
    override fun invoke(it: JsonObject): Any {
        return it.sId("productId")
    }
}
