/*
 * Picks the warehouse ids allowed on one side of a stock transfer of a given type.
 */
package com.telmetix.app.data

import com.google.gson.JsonObject

object StockTransferWarehouseFilter {
    fun ids(rows: List<JsonObject>, type: Int, source: Boolean, sourceId: Long = 0): Set<Long> {
        val sourceRow = rows.firstOrNull { it.get("id").asLong == sourceId }
        // Types outside 1..5 yield an empty set.
        return if (type in 1..5) rows.filter { row ->
            val isVehicle = row.get("isVehicle")?.asBoolean == true
            // Out-of-scope rows pass only as type-2 destinations.
            val allowed = row.get("isInBranchScope")?.asBoolean == true || (!source && type == 2)
            // Whether this side must be a vehicle warehouse for the given transfer type
            val requiredVehicle = if (source) type == 5 else type == 3 || type == 4
            // Destinations must share the source's branch, or differ from it for type 2; without a
            // source row, branch is unchecked.
            allowed && isVehicle == requiredVehicle &&
                (source || sourceRow == null ||
                    (row.get("branchId").asLong == sourceRow.get("branchId").asLong) == (type != 2))
        }.map { it.get("id").asLong }.toSet() else emptySet()
    }
}
