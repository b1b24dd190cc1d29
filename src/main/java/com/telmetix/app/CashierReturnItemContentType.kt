/*
 * Adapts a per-option content type function to take a list index, looking the option up in the
 * items list.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierReturnOption

private class CashierReturnItemContentType(
    private val contentType: (CashierReturnOption) -> Any?,
    private val items: List<CashierReturnOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
