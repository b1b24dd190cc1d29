/*
 * Lazy-list item that renders RecordListFilter over filter with a search placeholder and three
 * status choices.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.DesktopDevicesFilterItem(filter: RecordListFilterState) {
    RecordListFilter(filter, "E-posta veya cihaz kodu ara", listOf("Durum: Tümü", "Açık", "İptal edildi"))
}
