/*
 * Selector that maps a stock row JSON object to its warehouseId through long.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal object StockWarehouseIdSelector : Function1<JsonObject, Any?> {
   override fun invoke(it: JsonObject): Any? {
      return it.long("warehouseId")
   }
}
