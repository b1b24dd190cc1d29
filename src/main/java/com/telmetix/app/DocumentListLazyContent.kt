/*
 * Builds the rows of a document list as a lazy list. It shows a day picker, or with a search
 * endpoint a date-range row and a page size row, then the query, search button, filter, count,
 * loading and error rows, the document rows and pagination. All state objects come in through the
 * constructor and are handed on to the item composables. The class itself only decides which items
 * appear and in what order.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class DocumentListLazyContent(
    private val searchEndpoint: String?,
    private val purchaseSearch: Boolean,
    private val loading: Boolean,
    private val error: String?,
    private val visibleRows: List<JsonObject>,
    private val dayState: MutableState<String>,
    private val fromState: MutableState<String?>,
    private val pageState: MutableIntState,
    private val toState: MutableState<String?>,
    private val collectionSearch: Boolean,
    private val periodState: MutableState<String>,
    private val pageSizeState: MutableIntState,
    private val queryState: MutableState<String>,
    private val submittedState: MutableState<String>,
    private val kind: DocumentKind,
    private val filterState: MutableState<DocumentFilter>,
    private val select: (Long) -> Unit,
    private val pagedState: MutableState<JsonObject?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        with(lazyListScope) {
            // Without a search endpoint the list is chosen by day. With one, page size and
            // date-range controls replace the day picker.
            if (searchEndpoint == null) {
                item { DayPickerItem(dayState) }
            } else {
                // Purchase searches get no date-range row, only the page size row.
                if (!purchaseSearch) {
                    item { DateFilterItem(fromState, pageState, periodState, toState, collectionSearch) }
                }
                item { PageSizeItem(pageSizeState, pageState) }
            }
            item { DocumentListQueryItem(queryState) }
            if (searchEndpoint != null) {
                item {
                    DocumentSearchButtonItem(loading, queryState, submittedState, pageState)
                }
            }
            item { DocumentFilterItem(kind, collectionSearch, pageState, filterState) }
            item { DocumentCountItem(visibleRows) }
            if (loading) item { DocumentListLoadingItem() }
            error?.let { message ->
                item { ErrorBanner(message) }
            }
            // All four checks keep the empty-state row from showing next to the loading row or the
            // error banner, or for a day that validListDay rejects.
            if (!loading && visibleRows.isEmpty() && error == null && validListDay(dayState.value)) {
                item { EmptyStateItem(queryState, filterState) }
            }
            // Keys from DocumentListRowKey let Compose keep each row's item state tied to its
            // document when rows are added, removed or reordered.
            items(
                items = visibleRows,
                key = DocumentListRowKey,
            ) { row ->
                DocumentListItemsContent(row, kind, select)
            }
            // Pagination appears only in search mode, once loading has finished and pagedState
            // holds a paged result.
            if (searchEndpoint != null && !loading && pagedState.value != null) {
                item { PaginationItem(pagedState, pageState) }
            }
        }
    }
}
