/*
 * Lazy list item showing a day picker for the shared day state, given today's date in the market
 * order zone.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

internal class MarketOrdersDayItem(
    private val day: MutableState<String>,
) : (@Composable (LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        ListDayPicker(
            day.value,
            remember(day) { MarketOrdersDayChange(day) },
            LocalDate.now(marketOrderZone).toString(),
        )
    }
}
