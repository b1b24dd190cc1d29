/*
 * Adds the payment control screen's entries to a lazy list: a header, a loading item, an error
 * item, then a summary item and one list item per report row. The mutable states are passed on to
 * the header and summary composables, so they share loading, error and query state with this list.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sRows
import kotlinx.coroutines.CoroutineScope

fun LazyListScope.PaymentControlListContent(
    previewOnly: Boolean,
    from: MutableState<String>,
    to: MutableState<String>,
    query: MutableState<Map<String, String>>,
    revision: MutableIntState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    result: MutableState<JsonObject?>,
    origin: String,
    identity: MobileSessionScope,
    document: MutableState<JsonObject?>,
    task: CoroutineScope,
    customer: MutableState<Long>
) {
    // Preview-only mode leaves out the header, so it gets no from, to, query or revision state.
    if (!previewOnly) item {
        PaymentControlHeader(from, to, query, revision, loading)
    }
    if (loading.value) item { PaymentControlLoadingItem() }
    // Each non-null state adds its own item, so loading, error and result entries can appear
    // together.
    error.value?.let { item { PaymentControlErrorItem(it) } }
    result.value?.let { payload ->
        val report = payload.getAsJsonObject("report")!!
        val rows = sRows(report, "rows")
        item {
            PaymentControlRows(rows, report, payload, origin, identity, document, task, loading, error)
        }
        // Keys from PaymentControlRowKey must be unique among rows, or the lazy list throws.
        items(rows, key = { PaymentControlRowKey(it) }, contentType = { null }) { row ->
            ListItem(
                headlineContent = { PaymentControlHeadline(row) },
                supportingContent = { PaymentControlSupporting(row) },
                trailingContent = { PaymentControlDebtLabel(row) },
                modifier = Modifier.clickable(enabled = ApiProvider.currentPermissions.contains("Sales.Customers.View")) {
                    // Runs only if the current permissions held Sales.Customers.View when this
                    // item was composed.
                    PaymentControlRowClick(row, customer)
                }
            )
        }
    }
}
