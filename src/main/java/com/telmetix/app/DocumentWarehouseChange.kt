/*
 * Writes the chosen document warehouse into a quotation change object, turning id 0 into a JSON
 * null.
 */
package com.telmetix.app

import com.google.gson.JsonNull
import com.google.gson.JsonObject

internal class DocumentWarehouseChange(private val warehouseId: Long) : (JsonObject) -> Unit {
    override fun invoke(thisChange: JsonObject) {
        // 0 stands for no document warehouse
        if (warehouseId == 0L) {
            // Stores an explicit JSON null under the key rather than leaving it out.
            thisChange.add("documentWarehouseId", JsonNull.INSTANCE)
        } else {
            thisChange.addProperty("documentWarehouseId", warehouseId)
        }
    }
}
