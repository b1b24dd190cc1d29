/*
 * Maps a JSON row to its "id" value, read through sId and returned as Any?.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object AuditRecordsIdExtractor : (JsonObject) -> Any? {
    override fun invoke(
        row: JsonObject
    ): Any? {
        return row.sId("id")
    }
}
