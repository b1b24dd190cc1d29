/*
 * Shows a picker of the branches read from the model under "branches" and records the chosen
 * counterpart branch in shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import com.google.gson.JsonObject

internal class OtherBranchItem(
    private val model: JsonObject,
    private val enabled: Boolean,
    private val other: MutableLongState,
    private val seller: MutableLongState,
    private val buyer: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
          // The entries are rebuilt from the model each time this item composes.
          val branches = branchRows(model, "branches")
         // The warehouse pickers filter their lists by the counterpart branch, so resetting both
         // ids to 0 keeps a warehouse of the old branch from staying selected.
         BranchTradePicker(
                           label = "Karşı şube",
                           entries = branches,
                           selected = other.longValue,
                           enabled = enabled,
                           change = {
                               // A new counterpart branch invalidates both warehouse choices.
                               other.longValue = it
                               seller.longValue = 0L
                               buyer.longValue = 0L
                           })
    }
}
