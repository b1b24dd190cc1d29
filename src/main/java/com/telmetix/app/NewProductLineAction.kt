/*
 * Starts a new product line by choosing a warehouse, raising the adding flag and putting a fresh
 * line with an empty quantity into the editing state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class NewProductLineAction(
    private val addingProductLine: MutableState<Boolean>,
    private val documentWarehouseId: MutableState<Long?>,
    private val places: MutableState<List<JsonObject>>,
    private val editingProductLine: MutableState<DocumentLineState?>,
) : Function0<Unit> {
    override fun invoke() {
        // The document's own warehouse wins; with no warehouse and an empty places list, the new
        // line gets a null warehouse.
        val warehouseId = documentWarehouseId.value
            ?: places.value.firstOrNull()?.let { long(it, "id") }
        addingProductLine.value = true
        editingProductLine.value = DocumentLineState(
                    warehouseId = warehouseId,
                    quantity = ""
                )
    }
}
