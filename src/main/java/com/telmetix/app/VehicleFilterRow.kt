/*
 * Places a RecordListFilter in a list item, passing the given filter state, a fixed text and
 * recordStatusOptions.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable

internal class VehicleFilterRow(private val filter: RecordListFilterState) {
    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content() {
        RecordListFilter(filter, "Plaka, açıklama veya sürücü ara", recordStatusOptions)
    }
}
