/*
 * Passes each amount text edit to updateMixedRows as the old row plus a copy carrying the new
 * text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class AmountTextChangeHandler(
    private val row: InvoicePaymentDraft,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        updateMixedRows(mixedRows, row, row.copy(amountText = it))
    }
}
