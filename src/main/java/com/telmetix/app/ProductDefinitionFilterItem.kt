/*
 * Lazy-list item showing the record filter with its search hint and the record status options.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ProductDefinitionFilterItem(filter: RecordListFilterState): @Composable LazyItemScope.() -> Unit = {
    RecordListFilter(filter, "Tanım adı veya tür ara", recordStatusOptions)
}
