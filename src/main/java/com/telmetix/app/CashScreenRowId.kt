/*
 * Key function for list rows that returns each row's long_ id value.
 */
package com.telmetix.app

import com.google.gson.JsonObject

object CashScreenRowId : (JsonObject) -> Any? {
    override fun invoke(row: JsonObject): Any? {
        return row.long_("id")
    }
}
