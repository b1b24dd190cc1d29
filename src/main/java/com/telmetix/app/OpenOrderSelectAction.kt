/*
 * Binds a row to a selection callback: invoking it passes the row's "id" field, read with sId, to
 * select.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal class OpenOrderSelectAction(
    private val select: (Long?) -> Unit,
    private val row: JsonObject
) : Function0<Unit> {
    override fun invoke(): Unit {
        select(
            sId(
                row,
                "id"
            )
        )
    }
}
