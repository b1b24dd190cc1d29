/*
 * Lazy-list item content that draws RecordListFilter over the filter state passed in.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.functions.Function3

internal class PersonnelScreenFilterItem(
    private val filter: RecordListFilterState,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // The Turkish hint asks for name, surname or email; status choices come from
        // recordStatusOptions.
        RecordListFilter(filter, "Ad, soyad veya e-posta ara", recordStatusOptions)
    }
}
