package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlin.random.Random

fun statusFilterValue(statusFilter: MutableState<String>): String = statusFilter.value

fun setAddingProducts(addingProducts: MutableState<Boolean>, adding: Boolean) {
    addingProducts.value = adding
}

fun Double.money(currency: String): String = money(this, currency)

/**
 * A new, not yet saved line: a negative temporary product id, the given warehouse and the options'
 * piece unit ("ad"/"Adet"), else their only unit.
 */
fun newRow(options: JsonObject, warehouseId: Long?): DocumentLineState {
    val units = options.array("units")
    val unit = units.firstOrNull { it.text("symbol").equals("ad", true) || it.text("name").equals("Adet", true) }
        ?: units.singleOrNull()
    return DocumentLineState(
        productId = -Random.nextLong(1, Long.MAX_VALUE),
        warehouseId = warehouseId,
        unitId = unit?.long("id") ?: 0L,
    )
}
