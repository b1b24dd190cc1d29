/*
 * Turns shared Compose state for audit records into the rows of a lazy list, as a function object
 * that is called with a LazyListScope. Each call reads the current state values and adds items: a
 * loading row, an error row, then either the filter row and record rows or a single detail row.
 * The filter and detail items receive the same state holders, so they share state with each other
 * and with this builder.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * The constructor takes the state holders themselves rather than their values, so each call to
 * invoke sees the latest values.
 */
private class AuditRecordsLazyContent(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selected: MutableState<Long?>,
    private val search: MutableState<String>,
    private val filters: MutableState<Map<String, String>>,
    private val action: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val revision: MutableIntState,
    private val records: MutableState<List<JsonObject>>,
    private val detail: MutableState<JsonObject?>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(
        scope: LazyListScope,
    ) {
        // Loading and error rows are added before the selection check, so they appear above both
        // the list and the detail.
        if (loading.value) {
            scope.item { AuditRecordsLoadingItem() }
        }
        val errorMessage = error.value
        if (errorMessage != null) {
            scope.item { AuditRecordsErrorItem(errorMessage) }
        }
        // Without a selected record the list is shown, otherwise the record's detail.
        if (selected.value == null) {
            scope.item {
                AuditRecordsFilterItem(
                    search = search,
                    filters = filters,
                    action = action,
                    expanded = expanded,
                    revision = revision,
                    loading = loading,
                    error = error,
                )
            }
            // The empty row needs all three conditions, so a finished load that returned no
            // records shows it, while a failed or still-running load does not.
            if (records.value.isEmpty() && !loading.value && error.value == null) {
                scope.item { AuditRecordsEmptyItem() }
            }
            val records = records.value
            scope.items(
                items = records,
                key = AuditRecordsRecordKey,
            ) { record ->
                AuditRecordsItemContent(record, selected)
            }
        } else {
            val detail = detail.value
            // When a record is selected but its detail is still null, only the loading or error
            // rows, if any, are emitted.
            if (detail != null) {
                scope.item {
                    AuditRecordsDetailContent(
                        detail = detail,
                        action = action,
                        search = search,
                        filters = filters,
                        selected = selected,
                    )
                }
            }
        }
    }
}
