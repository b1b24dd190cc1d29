/*
 * Callback that writes its fixed warehouseId into any line object passed to it.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class WarehouseEditLambda(private val warehouseId: Long) : Function1<JsonObject, Unit> {
    override fun invoke(editLine: JsonObject) { editLine.addProperty("warehouseId", warehouseId) }
}
