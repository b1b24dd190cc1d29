/*
 * Opens an existing sales order: it fills the shared document state for the given id, then shows
 * the detail screen.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

internal class SalesOrderOpenAction(private val selectedId: MutableState<Long?>, private val documentTitle: MutableState<String>, private val documentKind: MutableState<DocumentKind>, private val documentLoader: MutableState<suspend (Long) -> JsonObject>, private val documentBack: MutableState<Screen>, private val screen: MutableState<Screen>) : (Long) -> Unit {
    /**
     * The loader lambda fetches a sales order by its argument id, and the screen changes last,
     * after all other fields.
     */
    override fun invoke(id: Long) { selectedId.value = id; documentTitle.value = "Satış siparişi"; documentKind.value = DocumentKind.Order; documentLoader.value = { ApiProvider.api.salesOrder(it) }; documentBack.value = Screen.SalesOrders; screen.value = Screen.DocumentDetail }
}
