/*
 * Sets up shared navigation state to create a new purchase return, then shows the document form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OpenNewPurchaseReturnForm(
    private val selectedId: MutableState<Long?>,
    private val purchaseReturnMode: MutableState<Boolean>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = null
        // Return mode is on, and it is the only thing that marks this form as a return.
        purchaseReturnMode.value = true
        // Returns reuse the PurchaseInvoice kind rather than having a kind of their own.
        documentKind.value = DocumentKind.PurchaseInvoice
        // Leaving the form goes back to the purchase returns list.
        documentBack.value = Screen.PurchaseReturns
        screen.value = Screen.DocumentForm
    }
}
