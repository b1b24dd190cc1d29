/*
 * Callback that writes a sale total into the collected-amount text, commits the pending payment
 * selection as the applied payment, clears any error, and may raise the confirmation flag.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.math.BigDecimal

// Puts the total into the collected field and applies the selected payment type.
internal class SalesVisitSalePageFillTotal(
    private val total: BigDecimal,
    private val collected: MutableState<String>,
    private val paymentSelection: MutableIntState,
    private val payment: MutableIntState,
    private val error: MutableState<String?>,
    private val confirm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Formats to two decimals with a comma separator, so 12.5 becomes "12,50"; setScale
        // without a rounding mode throws ArithmeticException for totals such as 1.005.
        val value = total.setScale(2).toPlainString().replace('.', ',')
        collected.value = value
        payment.intValue = paymentSelection.intValue
        error.value = null
        // Only payment type 3 raises the confirmation flag here.
        if (payment.intValue == 3) confirm.value = true
    }
}
