/*
 * Builds the content lambda for a lazy list of definition rows: a filter header, an optional error
 * banner, at most one empty-state message, then the visible rows split into kind sections. The two
 * empty checks do not overlap. EmptyCustomerState shows when rows exist but the filter hides them
 * all. NoRecordsMessage shows only when nothing was loaded and no error is set. Tapping a card
 * writes that row into editingState, and only when canEdit is true.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

@Suppress("FunctionName")
internal fun CustomerDefinitionRowList(
    visibleRows: List<JsonObject>,
    filter: RecordListFilterState,
    errorState: MutableState<String?>,
    rowsState: MutableState<List<JsonObject>>,
    party: String,
    supplier: Boolean,
    canEdit: Boolean,
    editingState: MutableState<JsonObject?>,
): LazyListScope.() -> Unit = {
    item { CustomerFilterHeader(filter) }
    errorState.value?.let { item { ErrorBanner(it) } }

    if (rowsState.value.isNotEmpty() && visibleRows.isEmpty()) item { EmptyCustomerState() }
    if (rowsState.value.isEmpty() && errorState.value == null) item { NoRecordsMessage(party) }

    // Rows are grouped by their "kind" value, 1 through 4.
    (1..4).forEach { kind ->
        val group = visibleRows.filter { row -> row.int("kind") == kind }
        // A kind with no visible rows gets no header at all, and rows whose kind is not 1 to 4 are
        // never shown.
        if (group.isNotEmpty()) {
            item { KindHeader(kind, supplier) }
            // Each row's id is its lazy list key, and Compose rejects duplicate keys, so ids must
            // be unique across the whole visible list.
            items(group, key = { row -> row.long("id") }) { row ->
                Card(
                    modifier = Modifier.fillMaxWidth().then(
                        if (canEdit) Modifier.clickable { editingState.value = row } else Modifier
                    ),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Surface),
                ) {
                    // The card wraps the row content, and only the card is clickable, so a click
                    // always selects the whole row.
                    CustomerRowContent(row)
                }
            }
        }
    }
}
