/*
 * Shows an empty-state row with one message when rowsState holds no rows at all, and a
 * search-and-filter message otherwise.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EntityListEmptyItem(
    private val rowsState: MutableState<List<Any?>>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        EmptyState(
            text = if (rowsState.value.isEmpty()) "Henüz kayıt bulunmuyor" else "Arama ve filtreye uygun kayıt bulunamadı.",
        )
    }
}
