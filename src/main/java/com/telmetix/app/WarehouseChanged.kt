/*
 * Returns a callback that passes each warehouse id to changeValues as a SetWarehouse.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun WarehouseChanged(values: MutableState<JsonObject>): (Long) -> Unit =
    { warehouseId -> changeValues(values, SetWarehouse(warehouseId)) }
