/*
 * Clears the pending asset invoice, then passes the invoice id to the saved callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class ClearAssetInvoiceAndSave(private val saved: (Long) -> Unit, private val invoice: Long, private val assetInvoice: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        assetInvoice.value = null
        saved(invoice)
    }
}
