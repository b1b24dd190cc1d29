/*
 * Renders the document filter controls as a lazy-list item and writes the chosen filter back into
 * the shared filter state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.DocumentFilterItem(
    kind: DocumentKind,
    collectionSearch: Boolean,
    page: MutableIntState,
    filterState: MutableState<DocumentFilter>
) {
    // Approval filtering is offered for every kind except Collection.
    DocumentFilters(
        filter = filterState.value,
        allowApproval = kind != DocumentKind.Collection,
        onFilter = {
            filterState.value = it
            // Collection searches are paged on the server, so restart from the first page
            if (collectionSearch) page.intValue = 1
        }
    )
}
