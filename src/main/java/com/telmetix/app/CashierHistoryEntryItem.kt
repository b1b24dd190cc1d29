/*
 * Renders one history row for a lazy list. It looks up the entry by index and wraps the card built
 * from that entry and the select callback in a section card.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierHistoryEntry

class CashierHistoryEntryItem(
    private val items: List<CashierHistoryEntry>,
    private val select: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The card builder is invoked with the section card's receiver as its scope.
        CashierSectionCard { CashierHistoryEntryCard(entry, select)(this) }
    }
}
