/*
 * One payment share: operation id, method code, amount and optional register id.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierPaymentPart(
    val operationId: String,
    val method: Int,
    val amount: BigDecimal,
    val cashRegisterId: Long?,
)
