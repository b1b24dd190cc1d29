/*
 * Opens the detail screen for an existing purchase return. It sets the same shared state as
 * OpenPurchaseInvoiceDetail, but turns return mode on, uses a return loader and goes back to the
 * returns list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class OpenPurchaseReturnDetail(
    private val selectedId: MutableState<Long?>,
    private val purchaseReturnMode: MutableState<Boolean>,
    private val documentTitle: MutableState<String>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentLoader: MutableState<suspend (Long) -> JsonObject>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        selectedId.value = id
        purchaseReturnMode.value = true
        documentTitle.value = "Al\u0131\u015f iadesi"
        // Returns share the PurchaseInvoice kind; return mode is what marks them.
        documentKind.value = DocumentKind.PurchaseInvoice
        // Creates a fresh loader on each call; the detail screen fetches the return by the stored
        // id.
        documentLoader.value = PurchaseReturnLoader()
        documentBack.value = Screen.PurchaseReturns
        screen.value = Screen.DocumentDetail
    }
}
