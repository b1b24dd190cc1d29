/*
 * Keys product search options by their id, which gives each lazy list item its identity.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierOption

internal object ProductSearchOptionKey : (CashierOption) -> Any? {
    override fun invoke(option: CashierOption): Any? = option.id
}
