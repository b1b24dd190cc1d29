/*
 * Adapts a per-entry content-type function into the index-based lookup that lazy list items
 * expect.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierHistoryEntry

class CashierHistoryContentTypeLookup(
    private val contentType: (CashierHistoryEntry) -> Any?,
    private val items: List<CashierHistoryEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
