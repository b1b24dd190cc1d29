package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState

/**
 * Lazy-list item showing the destination condition picker.
 */
internal class /* Compose Anonymous function */StockTransferDestinationConditionItem(
    private val destinationConditionState: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemsIndexed: LazyItemScope) {
        // Must stay identical to the source picker's list so both sides offer the same codes.
        val options: List<Pair<Int, String>> =
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")
        val destinationCondition: Int =
            destinationConditionValue(destinationConditionState)
        // Cached once per group, so the picker gets the same callback instance on every
        // recomposition.
        val onSelected: Function1<Int, Unit> = remember { StockTransferDestinationConditionSetter(destinationConditionState) }
        SimplePicker(
            label = "Hedef durumu",
            items = options,
            selected = destinationCondition,
            onSelected = onSelected,
        )
    }
}
