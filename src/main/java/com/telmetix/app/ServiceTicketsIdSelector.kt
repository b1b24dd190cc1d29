/*
 * Key selector returning obj.long("id") for a ticket JSON object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object ServiceTicketsIdSelector : (JsonObject) -> Any? {
    override fun invoke(obj: JsonObject): Any? = obj.long("id")
}
