/*
 * Shows the placeholder text only for kinds other than PurchaseInvoice and SalesReturn, and shows
 * nothing for those two.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

internal class NumberPlaceholder(
    private val kind: DocumentKind
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (kind !in listOf(DocumentKind.PurchaseInvoice, DocumentKind.SalesReturn)) Text("Şube serisinden otomatik atanacak")
    }
}
