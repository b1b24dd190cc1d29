/*
 * Renders the contract list's filter row as a lazy-list item, passing the shared filter state
 * along with a fixed search hint and three status labels.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class FilterItem(
    private val filter: RecordListFilterState
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        RecordListFilter(
            filter,
            "Kontrat adı, kodu veya müşteri ara",
            listOf("Durum: Tümü", "Açık", "Kapalı")
        )
    }
}
