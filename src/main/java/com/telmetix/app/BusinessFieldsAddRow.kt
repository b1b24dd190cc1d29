/*
 * Appends an empty row to a copy of the rows array, moves the pager to the new row's page, and
 * hands the copy to putValue.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class BusinessFieldsAddRow(
    private val rows: JsonArray,
    private val page: MutableState<Int>,
    private val change: (JsonObject) -> Unit,
    private val value: JsonObject,
    private val key: String,
    private val transfer: Boolean,
    private val packet: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val next = rows.deepCopy()
        // For example, 20 existing rows become 21 rows, which gives page (21 - 1) / 20 = 1, the
        // second page.
        next.add(JsonObject())
        // Jump to the page holding the new row (20 rows per page).
        page.value = (next.size() - 1) / 20
        putValue(change, value, key, transfer, packet, next)
    }
}
