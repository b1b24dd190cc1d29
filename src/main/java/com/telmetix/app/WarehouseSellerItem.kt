/*
 * Offers the issuing warehouses for a branch trade order, picks the branch by the trade's
 * direction and stores the choice in shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import com.google.gson.JsonObject

internal class WarehouseSellerItem(
    private val warehouses: List<JsonObject>,
    private val enabled: Boolean,
    private val seller: MutableLongState,
    private val destination: BranchTradeRoute,
    private val active: Long,
    private val other: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
          // A purchase lists the counterpart branch's warehouses and anything else lists the
          // active branch's, with no canReceive check. Reading other.longValue here re-filters the
          // list when the counterpart changes, and a non-Order route makes the cast throw.
          val sellers = warehouses.filter { branchId(it, "branchId") == (if ((destination as BranchTradeRoute.Order).purchase) other.longValue else active) }
        BranchTradePicker(
                "Çıkış deposu",
                sellers,
                seller.longValue,
                enabled
            ) { seller.longValue = it }
    }
}
