package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState

/**
 * Lazy-list item showing the source condition picker, bound to sourceConditionState.
 */
internal class /* Compose Anonymous function */StockTransferSourceConditionItem(
    private val sourceConditionState: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemsIndexed: LazyItemScope) {
        // Codes 1–3 are the values the state stores. Keep this list matching the destination
        // picker's list.
        val options: List<Pair<Int, String>> =
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina")
        val sourceCondition: Int =
            sourceConditionValue(sourceConditionState)
        // Cached once per group, so the picker gets the same callback instance on every
        // recomposition.
        val onSelected: Function1<Int, Unit> = remember { StockTransferSourceConditionSetter(sourceConditionState) }
        SimplePicker(
            label = "Kaynak durumu",
            items = options,
            selected = sourceCondition,
            onSelected = onSelected,
        )
    }
}
