/*
 * Renders one lazy-list item with a single labeled value row showing the sale's grand total,
 * formatted by cashierMoney, inside a section card.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CashierReceipt

internal class CashierDetailTotalItem(
    private val sale: CashierReceipt,
) {
    @Composable
    fun LazyItemScope.Content() {
        CashierSectionCard {
            CashierValueRow("Toplam", cashierMoney(sale.grandTotal))
        }
    }
}
