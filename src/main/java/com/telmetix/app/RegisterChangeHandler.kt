/*
 * Stores a chosen register ID on one draft by handing updateMixedRows the old row and a copy.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class RegisterChangeHandler(
    private val row: InvoicePaymentDraft,
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
) : Function1<Long, Unit> {
    override fun invoke(l: Long) {
        updateMixedRows(mixedRows, row, row.copy(register = l))
    }
}
