/*
 * Draws a horizontally scrollable row of filter chips, one per condition code, bound to a shared
 * condition state. Clicking a chip writes its code into that state. Each chip shows as selected
 * while the state equals its code.
 */
package com.telmetix.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StockScreenConditionItem(
    private val condition: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The list is rebuilt on each composition, but its pairs compare equal, so
            // remember(item) keeps one click handler per chip. A value outside -1, 1, 2 and 3
            // selects no chip.
            listOf(
                -1 to "Tümü",
                1 to "Kullanılabilir",
                2 to "Hasarlı",
                3 to "Karantina"
            ).forEach { item ->
                FilterChip(
                    selected = condition.value == item.first,
                    onClick = remember(item) { ConditionSelectClick(item, condition) },
                    label = { ConditionChipLabel(item)() }
                )
            }
        }
    }
}
