/*
 * Key function that maps each option to its id.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierReturnOption

private object CashierReturnOptionIdKey : (CashierReturnOption) -> Any {
    override fun invoke(option: CashierReturnOption): Any = option.id
}
