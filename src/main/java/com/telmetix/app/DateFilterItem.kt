/*
 * Writes date-range and period choices from list pickers into caller-owned state, and every
 * selection resets page to 1 so paging restarts from the first page.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.DateFilterItem(
    from: MutableState<String?>,
    page: MutableIntState,
    period: MutableState<String>,
    to: MutableState<String?>,
    collectionSearch: Boolean,
) {
    ListDayPicker(from.value.orEmpty(), onSelected = {
        from.value = it
        page.intValue = 1
    }, label = "Başlangıç")
    ListDayPicker(to.value.orEmpty(), onSelected = {
        to.value = it
        page.intValue = 1
    }, label = "Bitiş")
    // The period picker shows only when both date bounds are null and collectionSearch is false,
    // so it is hidden once a date range is chosen.
    if (!collectionSearch && from.value == null && to.value == null) {
        val periods = mapOf(
            "today" to "Bugün",
            "week" to "Bu hafta",
            "month" to "Bu ay",
            "year" to "Bu yıl",
            "all" to "Tümü",
        )
        // A stored key not in the map, say "x", displays as "Tümü"; a chosen label is mapped back
        // to its key by matching the value.
        StringPicker("Dönem", periods.values.toList(), periods[period.value] ?: "Tümü", onSelected = { selected ->
            period.value = periods.entries.first { it.value == selected }.key
            page.intValue = 1
        })
    }
}
