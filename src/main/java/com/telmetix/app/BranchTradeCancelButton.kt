/*
 * Renders an outlined cancel button as a lazy-list item. A click builds a BranchTradeCancelAction
 * from this instance's destination and confirm state and runs it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class BranchTradeCancelButton(
    private val enabled: Boolean,
    private val destination: BranchTradeRoute,
    private val confirm: androidx.compose.runtime.MutableState<TradeAction?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // A new action is built on each click, and enabled only controls whether taps are
        // accepted.
        OutlinedButton(onClick = { BranchTradeCancelAction(destination, confirm).invoke() }, enabled = enabled, content = { Text("İptal talebi gönder") })
    }
}
