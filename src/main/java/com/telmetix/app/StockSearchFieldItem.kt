/*
 * Builds a lazy-list item with a single-line search field bound to queryDelegate. The field shows
 * the current query, and every edit goes back through StockQueryChanged into the same state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal fun StockSearchFieldItem(queryDelegate: MutableState<String>): @Composable LazyItemScope.() -> Unit = {
    val query = queryDelegate.value
    val onQueryChange = remember { StockQueryChanged(queryDelegate) }
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("Stok adı, kod veya barkod") },
    )
}
