/*
 * Adapts a per-option key function to take a list index by looking up the option first.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierReturnOption

private class CashierReturnItemKey(
    private val key: (CashierReturnOption) -> Any,
    private val items: List<CashierReturnOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
