/*
 * Lazy list item content that looks up the entry at the given index and renders it with
 * ActivityEntry.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telmetix.app.data.FieldActivityEntry

class FieldActivityEntryItem(
    private val items: List<FieldActivityEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws, so indices must come from the same list.
        val entry = items[index]
        ActivityEntry(entry)
    }
}
