/*
 * Opens the detail screen for one sales invoice by filling shared Compose state with the id, a
 * fixed title, the document kind, a loader that fetches the invoice by id, and the screen that
 * Back returns to.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class SalesInvoiceDetailOpener(
    private val selectedId: MutableState<Long?>,
    private val documentTitle: MutableState<String>,
    private val documentKind: MutableState<DocumentKind>,
    private val documentLoader: MutableState<suspend (Long) -> JsonObject>,
    private val documentBack: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        selectedId.value = id
        documentTitle.value = "Satış faturası"
        documentKind.value = DocumentKind.SalesInvoice
        documentLoader.value = SalesInvoiceLoader()
        documentBack.value = Screen.SalesInvoices
        // The screen is switched last, after every other value has been written.
        screen.value = Screen.DocumentDetail
    }
}
