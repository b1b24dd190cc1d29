/*
 * A function object that returns a JSON row's id field as a Long.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object RowId : Function1<JsonObject, Long> {
    override fun invoke(row: JsonObject) = row.long("id")
}
