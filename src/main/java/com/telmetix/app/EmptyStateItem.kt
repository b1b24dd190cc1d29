/*
 * Chooses the empty-list message: a blank query with the All filter reports no documents for the
 * chosen dates, anything else reports no match.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.EmptyStateItem(query: MutableState<String>, filterState: MutableState<DocumentFilter>) {
    EmptyState(
        if (query.value.isBlank() && filterState.value == DocumentFilter.All)
            "Seçilen tarihlerde belge bulunmuyor"
        else
            "Filtrelerle eşleşen belge yok"
    )
}
