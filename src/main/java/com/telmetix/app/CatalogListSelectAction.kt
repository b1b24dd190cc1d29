/*
 * Click action that calls select with the row's "id" field, read as a long.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class CatalogListSelectAction(
    private val select: (rowId: Long) -> Unit,
    private val row: JsonObject,
) : Function0<Unit> {
    override fun invoke() = select(row.long("id"))
}
