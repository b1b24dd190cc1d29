/*
 * Fills a lazy list with the open-orders dashboard. It adds a filter item first, then optional
 * loading and error items, and, once a response is held, the order rows and a footer. All state is
 * passed in from outside and shared with those items. Each invoke reads the state values current
 * at that moment.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sRows

private class DashboardOpenOrdersLazyColumn(
    private val query: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val appliedQuery: MutableState<String>,
    private val appliedFrom: MutableState<String>,
    private val appliedTo: MutableState<String>,
    private val page: MutableIntState,
    private val revision: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val sizes: MutableState<Boolean>,
    private val pageSize: MutableIntState,
    private val error: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val select: (Long) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The filter item is added on every call and always precedes the status and data items.
        scope.item { OpenOrdersFilterItem(query, from, to, appliedQuery, appliedFrom, appliedTo, page, revision, loading, sizes, pageSize) }
        // Loading and error are checked separately, so both can show at once and beside the
        // previous response's rows.
        if (loading.value) scope.item { LoadingStatePanel() }
        error.value?.let { message -> scope.item { OpenOrdersErrorItem(message) } }
        val response = data.value
        if (response != null) {
            val rows = sRows(response, "items")
            // With zero rows the empty panel is shown, no row items follow, and the footer is
            // still added.
            if (rows.isEmpty()) scope.item { EmptyStatePanel(message = "Сервер не вернул заказы") }
            // Each row's key is its full text, so identity follows the row content.
            scope.items(rows, key = { row -> row.toString() }) { row -> OpenOrderItemContent(row, select) }
            scope.item { OpenOrdersFooter(response, page) }
        }
    }
}
