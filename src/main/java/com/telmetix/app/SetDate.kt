/*
 * Puts the date string into a change JsonObject, overwriting any earlier date.
 */
package com.telmetix.app

import com.google.gson.JsonObject

/** Reducer that sets [date]. */
class SetDate(private val date: String) : (JsonObject) -> Unit {
    override fun invoke(change: JsonObject) = change.addProperty("date", date)
}
