/*
 * Warehouse callback that passes lineChange the list state, index and line, plus a
 * WarehouseIdChange, which stores id 0 as JSON null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class WarehouseIdSelected(
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
    private val line: JsonObject,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        lineChange(lines, index, line, WarehouseIdChange(id))
    }
}
