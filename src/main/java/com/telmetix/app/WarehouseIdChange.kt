package com.telmetix.app

import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Sets one line's warehouse; any nonzero id is stored exactly as given.
 */
internal class WarehouseIdChange(
    private val id: Long,
) : (JsonObject) -> Unit {
    override fun invoke(line: JsonObject) {
            val idValue = id
            // 0 stands for the default warehouse and is stored as null
            if (idValue == 0L) line.add("warehouseId", JsonNull.INSTANCE) else line.addProperty("warehouseId", idValue)
        }
}
