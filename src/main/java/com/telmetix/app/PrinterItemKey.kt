/*
 * Builds the lazy-list key for a printer row by putting "printer-" in front of its id.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object PrinterItemKey : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "printer-${it.sId("id")}"
}
