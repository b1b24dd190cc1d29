/*
 * Lays out one text button per preset period in a flow row, each disabled while busy. A click
 * clears the custom from/to range, hands setFilters a map keyed to that period and raises the
 * refresh counter.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class PeriodButtonRow(
    private val filters: MutableState<Map<String, String>>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val q: MutableState<String>,
    private val statusFilter: MutableState<String>,
    private val refresh: MutableIntState,
    private val busy: MutableState<Boolean>,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(p1: FlowRowScope) {
        // Each pair is a period key and its shown label, rendered in list order.
        listOf("today" to "Bugün", "week" to "Bu hafta", "month" to "Bu ay", "year" to "Bu yıl").forEach { (period, label) ->
            TextButton(onClick = remember(filters, period) {
                {
                    // A preset period replaces any custom date range
                    setFrom(from, ""); setTo(to, "")
                    // The lambda is remembered per period, yet it reads q and statusFilter through
                    // their state holders at click time, so cached buttons still use current
                    // inputs; from and to never enter this map.
                    setFilters(
                        filters,
                        mapOf("q" to queryValue(q).trim(), "period" to period) + listOf("status" to statusFilterValue(statusFilter)).filter { it.second.isNotBlank() }
                    )
                    setRefresh(refresh, refreshValue(refresh) + 1)
                }
            }, enabled = !busyValue(busy)) { Text(label) }
        }
    }
}
