/*
 * Keys each return as return- plus its id; for example, id 7 gives return-7.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierReceiptReturn

internal object ReturnKeyMapper : Function1<CashierReceiptReturn, String> {
    override fun invoke(it: CashierReceiptReturn): String = "return-${it.id}"
}
