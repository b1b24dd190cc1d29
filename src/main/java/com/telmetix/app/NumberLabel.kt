/*
 * Picks the number field's label text, checking in order: isPurchaseReturn first, whatever the
 * kind, then PurchaseInvoice and SalesReturn, with any other kind falling back to a generic label.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

internal class NumberLabel(
    private val isPurchaseReturn: Boolean,
    private val kind: DocumentKind
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when {
                isPurchaseReturn -> "İade numarası"
                kind == DocumentKind.PurchaseInvoice -> "Tedarikçi fatura no"
                kind == DocumentKind.SalesReturn -> "İade numarası"
                else -> "Belge numarası"
            }
        )
    }
}
