/*
 * Appends one new draft row, with payment method 4, to the end of the mixed-payment list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class AddDraftRowAction(
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
) : Function0<Unit> {
    override fun invoke() {
        mixedRows.value = mixedRows.value + InvoicePaymentDraft(paymentMethod = 4)
    }
}
