/*
 * Builds the sales-route list as a function applied to a LazyListScope: optional manage actions
 * and a query field come first, then either all routes when id is null or one route's summary and
 * its customers. Both lists are filtered by queryState.value each time it runs.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

private class SalesRoutesLazyContent(
    private val canManage: Boolean,
    private val id: Long?,
    private val result: JsonObject,
    private val routeState: MutableState<SalesRouteManagement>,
    private val queryState: MutableState<String>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(cols: androidx.compose.foundation.lazy.LazyListScope) {
        if (canManage) cols.item { RouteManageActions(id, routeState) }
        cols.item { RouteQueryField(queryState) }
        if (id == null) {
            // A row stays if name, personnelName or plate contains the query, ignoring case, so
            // "abc" matches plate "XABC1".
            val rows = sRows(result, "items").filter { row -> listOf("name", "personnelName", "plate").any { field -> sText(row, field).contains(queryState.value, ignoreCase = true) } }
            // The message is added before the items call, which then adds zero rows.
            if (rows.isEmpty()) cols.item { EmptyRoutesMessage() }
            cols.items(
                count = rows.size,
                key = RouteItemKey(rows),
                itemContent = { ItemRow(rows, routeState)(this, it) }
            )
        } else {
            val route = result.getAsJsonObject("route")
            cols.item { RouteSummary(route) }
            // Customers match only on customerName, unlike routes' three fields.
            val rows = sRows(result, "customers").filter { row -> sText(row, "customerName").contains(queryState.value, ignoreCase = true) }
            cols.items(
                count = rows.size,
                key = RouteItemKey(rows),
                itemContent = { CustomerRow(rows, canManage, id, routeState)(this, it) }
            )
        }
    }
}
