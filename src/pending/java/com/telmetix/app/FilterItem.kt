package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

private class FilterItem(
    private val filter: RecordListFilterState
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(`$this$item`: LazyItemScope, composer: Composer, changed: Int) {
        // The search hint and status choices are fixed text; the first choice, 'Tümü', covers all
        // statuses.
        RecordListFilter(
            filter,
            "Kontrat adı, kodu veya müşteri ara",
            listOf("Durum: Tümü", "Açık", "Kapalı")
        )
    }
}
