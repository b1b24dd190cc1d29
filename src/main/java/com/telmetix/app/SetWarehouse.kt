/*
 * Stores warehouseId as a number even when it is 0, which SetCashRegister would turn into null.
 */
package com.telmetix.app

import com.google.gson.JsonObject

/** Reducer that sets [warehouseId]. */
class SetWarehouse(private val warehouseId: Long) : (JsonObject) -> Unit {
    override fun invoke(change: JsonObject) = change.addProperty("warehouseId", warehouseId)
}
