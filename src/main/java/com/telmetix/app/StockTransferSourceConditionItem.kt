/*
 * Lazy-list item that mirrors the destination picker for the source condition, using the same
 * three codes and reading the current value from shared state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState

internal class StockTransferSourceConditionItem(
    private val sourceConditionState: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SimplePicker(
            "Kaynak durumu",
            listOf(1 to "Kullanılabilir", 2 to "Hasarlı", 3 to "Karantina"),
            sourceConditionValue(sourceConditionState),
            remember { StockTransferSourceConditionSetter(sourceConditionState) },
        )
    }
}
