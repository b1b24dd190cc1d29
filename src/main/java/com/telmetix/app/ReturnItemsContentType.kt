/*
 * Adapts a per-return content-type function to the index form by looking up items[index].
 */
package com.telmetix.app

import com.telmetix.app.data.CashierReceiptReturn

internal class ReturnItemsContentType(
    private val contentType: Function1<CashierReceiptReturn, Any?>,
    private val items: List<CashierReceiptReturn>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
