/*
 * Writes the chosen warehouse id into the JSON values as documentWarehouseId.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal class SourceInvoiceWarehouseChange(
    private val id: Long
) : (JsonObject) -> Unit {
    override fun invoke(values: JsonObject) {
        values.addProperty("documentWarehouseId", id)
    }
}
