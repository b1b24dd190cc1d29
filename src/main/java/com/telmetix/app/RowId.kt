/*
 * Maps a row object to its "id" text through sText, for use as a row key.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private object RowId : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String {
        return it.sText("id")
    }
}
