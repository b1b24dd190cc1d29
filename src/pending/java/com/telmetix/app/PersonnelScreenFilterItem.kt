package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposerKt
import kotlin.jvm.functions.Function3

/**
 * List item that shows the search and status filter bound to the given filter state.
 */
internal class PersonnelScreenFilterItem(
    private val filter: RecordListFilterState,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // When (p3 and 81) equals 16 and the composer allows skipping, the item is skipped.
        if ((p3 and 81) == 16 && p2.getSkipping() == true) {
            p2.skipToGroupEnd();
            return;
        }
        // The placeholder text and status options are fixed, so only the filter state varies
        // between calls.
        RecordListFilterKt.RecordListFilter(filter, "Ad, soyad veya e-posta ara", RecordListFilterKt.getRecordStatusOptions(), null, p2, 560, 8);
    }
}
