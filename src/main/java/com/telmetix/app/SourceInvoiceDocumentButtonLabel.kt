/*
 * Composable button content that shows one of two fixed labels, picked by whether route.delivery
 * is true. The RowScope it receives is never used.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SourceInvoiceDocumentButtonLabel(
    private val route: SourceInvoiceRoute
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (route.delivery) "İrsaliyeyi aç" else "Faturayı aç")
    }
}
