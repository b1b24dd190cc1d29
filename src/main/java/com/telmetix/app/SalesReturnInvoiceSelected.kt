/*
 * Callback that stores the "id" field of a chosen invoice object, read through long(), into the
 * shared source-invoice state.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class SalesReturnInvoiceSelected(
    private val sourceInvoiceId: androidx.compose.runtime.MutableState<Long>
) : (JsonObject) -> Unit {
    override fun invoke(it: JsonObject) {
        sourceInvoiceId.value = long(it, "id")
    }
}
