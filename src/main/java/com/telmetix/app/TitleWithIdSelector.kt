/*
 * Joins the title and the object's id field with a colon into one string.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class TitleWithIdSelector(
    private val title: String
) : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return "$title:${fieldId(it, "id")}"
    }
}
