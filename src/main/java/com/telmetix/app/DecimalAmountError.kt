/*
 * Shows an error text under a draft row only after a save was attempted and the row's
 * decimalAmount is still null, so untouched rows show no error.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class DecimalAmountError(
    private val row: InvoicePaymentDraft,
    private val attemptedDocumentSave: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        if (attemptedDocumentSave.value) {
            if (row.decimalAmount == null) {
                Text("Geçerli bir pay tutarı girin.")
            }
        }
    }
}
