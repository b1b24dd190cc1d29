/*
 * Pairs one source invoice line id with a BigDecimal quantity to return.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierReturnLine(
    val sourceInvoiceLineId: Long,
    val quantity: BigDecimal,
)
