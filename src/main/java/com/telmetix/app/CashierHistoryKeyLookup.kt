/*
 * Turns a per-entry key function into the index-to-key form that lazy list items take, reading
 * from the captured list.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierHistoryEntry

class CashierHistoryKeyLookup(
    private val key: (CashierHistoryEntry) -> Any,
    private val items: List<CashierHistoryEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
