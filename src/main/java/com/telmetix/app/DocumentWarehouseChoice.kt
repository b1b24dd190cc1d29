/*
 * Wraps a chosen document warehouse id in a DocumentWarehouseChange and applies it to the
 * quotation form state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class DocumentWarehouseChoice(private val values: MutableState<JsonObject>) : (Long) -> Unit {
    override fun invoke(warehouseId: Long) {
        changeQuotationForm(values, DocumentWarehouseChange(warehouseId))
    }
}
