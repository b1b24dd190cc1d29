/*
 * Sets up shared navigation state to create a new purchase invoice, then shows the document form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OpenNewPurchaseInvoiceForm(
    private val selectedId: MutableState<Long?>,
    private val purchaseReturnMode: MutableState<Boolean>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        // A null id means no existing document is selected.
        selectedId.value = null
        // Return mode is off; this is the only difference from OpenNewPurchaseReturnForm apart
        // from the back target.
        purchaseReturnMode.value = false
        documentKind.value = DocumentKind.PurchaseInvoice
        // Leaving the form goes back to the purchase invoices list.
        documentBack.value = Screen.PurchaseInvoices
        screen.value = Screen.DocumentForm
    }
}
