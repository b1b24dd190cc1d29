/*
 * Click action that passes its captured product to the select callback.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierOption

internal class ProductSearchSelectAction(
    private val select: (CashierOption) -> Unit,
    private val product: CashierOption,
) : () -> Unit {
    override fun invoke() {
        select(product)
    }
}
