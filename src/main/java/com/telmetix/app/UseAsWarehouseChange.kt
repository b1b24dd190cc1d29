/*
 * Writes the captured flag into a JSON object's useAsWarehouse property, replacing any earlier
 * value.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class UseAsWarehouseChange(private val checked: Boolean) : Function1<JsonObject, Unit> {
    override fun invoke(target: JsonObject) {
      target.addProperty("useAsWarehouse", checked)
    }
}
