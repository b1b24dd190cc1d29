/*
 * Lazy-list item showing a picker over condition codes 1 to 3 for the destination, reading the
 * current code from shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState

internal class StockTransferDestinationConditionItem(
    private val destinationConditionState: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SimplePicker(
            "Hedef durumu",
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina"),
            destinationConditionValue(destinationConditionState),
            remember { StockTransferDestinationConditionSetter(destinationConditionState) },
        )
    }
}
