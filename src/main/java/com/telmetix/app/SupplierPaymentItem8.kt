/*
 * Renders the payment at a given list index as a history row, showing the payment number, payment
 * date and the amountTry field formatted as TRY.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

internal class SupplierPaymentItem8(
    private val items: List<Any?>,
    private val openPayments: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val supplier = items[index] as JsonObject
        // remember keyed on openPayments keeps the same click lambda across recompositions until
        // openPayments changes.
        HistoryRow(text(supplier, "paymentNumber"), text(supplier, "paymentDate"), money(text(supplier, "amountTry"), "TRY"), remember(openPayments) { { openPayments() } })
    }
}
