/*
 * Builds a lookup key of the form "visit:" followed by the ticket's id.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object VisitKey : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "visit:${fieldId(it, "id")}"
}
