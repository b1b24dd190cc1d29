/*
 * Wraps InventorySearchActions as a lazy-list item, passing the paging object and the current
 * query text.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class InventorySearchItemContent(
    private val paging: InventoryPage,
    private val query: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        InventorySearchActions(paging, query.value)
    }
}
