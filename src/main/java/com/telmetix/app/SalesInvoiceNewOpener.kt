/*
 * Opens the document form for a sales invoice with Back leading to the sales invoice list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesInvoiceNewOpener(
    private val selectedId: MutableState<Long?>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        // Clearing the id means no earlier document's id is carried into the form.
        selectedId.value = null
        documentKind.value = DocumentKind.SalesInvoice
        documentBack.value = Screen.SalesInvoices
        screen.value = Screen.DocumentForm
    }
}
