/*
 * Lazy-list item that renders RecordListFilter over the given filter state, with a fixed search
 * prompt and recordStatusOptions.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EntityListFilterItem(
    private val filter: RecordListFilterState,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        RecordListFilter(
            state = filter,
            prompt = "Kod, unvan veya kişi ara",
            options = recordStatusOptions,
        )
    }
}
