/*
 * Deletes a draft from the mixed list by key, dropping every entry whose key matches the row's
 * key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RemoveDraftRowAction(
    private val mixedRows: MutableState<List<InvoicePaymentDraft>>,
    private val row: InvoicePaymentDraft,
) : Function0<Unit> {
    override fun invoke() {
        mixedRows.value = mixedRows.value.filterNot { it.key == row.key }
    }
}
