/*
 * Selector that returns each row's "id" field, read through sId.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private object PartyBalanceIdSelector : (JsonObject) -> Any? {
    override fun invoke(row: JsonObject): Any? {
        return row.sId("id")
    }
}
