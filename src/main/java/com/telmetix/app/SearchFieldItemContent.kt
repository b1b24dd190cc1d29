/*
 * Renders the search field as a lazy-list item and writes each edit back into query.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchFieldItemContent(
    private val query: MutableState<String>,
    private val kind: CatalogKind,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Product kind gets a barcode-aware placeholder and passes true as the last argument;
        // other kinds pass false.
        SearchField(
            query.value,
            { query.value = it },
            if (kind == CatalogKind.Product) "Kod, ad veya barkod ara" else "Kod veya ad ara",
            kind == CatalogKind.Product,
        )
    }
}
