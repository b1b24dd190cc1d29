/*
 * Opens the detail screen for an existing purchase invoice. It fills every piece of shared
 * document state: the id, return mode, title, kind, loader and back target. It switches the screen
 * last, once all of that state is set.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class OpenPurchaseInvoiceDetail(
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
        purchaseReturnMode.value = false
        // The title is a fixed string, shown as written.
        documentTitle.value = "Al\u0131\u015f faturas\u0131"
        documentKind.value = DocumentKind.PurchaseInvoice
        // Creates a fresh loader on each call; the detail screen uses it to fetch the document by
        // the stored id.
        documentLoader.value = PurchaseInvoiceLoader()
        documentBack.value = Screen.PurchaseInvoices
        // The screen changes last, so the detail view sees the complete state.
        screen.value = Screen.DocumentDetail
    }
}
