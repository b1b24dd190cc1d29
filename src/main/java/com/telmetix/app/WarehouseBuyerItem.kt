/*
 * Offers the receiving warehouses for a branch trade order, chooses the branch by the trade's
 * direction and stores the pick in shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import com.google.gson.JsonObject

internal class WarehouseBuyerItem(
    private val warehouses: List<JsonObject>,
    private val enabled: Boolean,
    private val buyer: MutableLongState,
    private val destination: BranchTradeRoute,
    private val active: Long,
    private val other: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
          // Only an Order route is accepted, and the cast throws for any other route. A purchase
          // lists the active branch's warehouses and anything else lists the counterpart's,
          // keeping only those flagged canReceive.
          val buyers = warehouses.filter { branchId(it, "branchId") == (if ((destination as BranchTradeRoute.Order).purchase) active else other.longValue) && branchFlag(it, "canReceive") }
        BranchTradePicker("Giriş deposu", buyers, buyer.longValue, enabled) { buyer.longValue = it }
    }
}
