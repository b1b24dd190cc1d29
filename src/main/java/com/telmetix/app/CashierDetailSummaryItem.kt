/*
 * Renders one lazy-list item that places the receipt summary content for a single sale inside the
 * shared cashier section card.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierReceipt

internal class CashierDetailSummaryItem(
    private val sale: CashierReceipt,
) {
    @Composable
    fun LazyItemScope.Content() {
        CashierSectionCard {
            CashierDetailSummaryContent(sale)
        }
    }
}
