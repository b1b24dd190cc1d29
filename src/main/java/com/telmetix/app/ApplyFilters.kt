/*
 * Rebuilds the filter map from the query, date and status inputs, then raises the refresh counter.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ApplyFilters(
    private val q: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val statusFilter: MutableState<String>,
    private val filters: MutableState<Map<String, String>>,
    private val refresh: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        // Query and period "all" are always present, while from, to and status are dropped when
        // blank; e.g. q " ab " and status "x" give q=ab, period=all, status=x.
        setFilters(
            filters,
            mapOf(
                "q" to queryValue(q).trim(),
                "period" to "all",
            ) + mapOf("from" to fromValue(from), "to" to toValue(to), "status" to statusFilterValue(statusFilter)).filter { it.value.isNotBlank() }
        )
        // Passing one more than the current value means each apply yields a new refresh number
        // even when the filters are unchanged.
        setRefresh(refresh, refreshValue(refresh) + 1)
    }
}
