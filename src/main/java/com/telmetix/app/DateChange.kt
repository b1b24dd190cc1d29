/*
 * Writes the chosen document date string into a quotation change object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class DateChange(private val date: String) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        thisChange.addProperty("date", date)
    }
}
