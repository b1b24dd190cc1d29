/*
 * Handles a payment method pick for one draft row by passing updateMixedRows the old row and an
 * updated copy.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class PaymentMethodChangeHandler(
    private val row: InvoicePaymentDraft,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
) : Function1<Int, Unit> {
    override fun invoke(paymentMethod: Int) {
        // A new payment method clears the selected register.
        updateMixedRows(mixedRows, row, row.copy(paymentMethod = paymentMethod, register = 0L))
    }
}
