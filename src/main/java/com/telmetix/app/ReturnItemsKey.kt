package com.telmetix.app

import com.telmetix.app.data.CashierReceiptReturn

// Maps a list index to the key of the return at that position
internal class ReturnItemsKey(
    private val key: Function1<CashierReceiptReturn, Any>,
    private val items: List<CashierReceiptReturn>
) : Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
