/*
 * Refund request pairing an operation id with a BigDecimal amount.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierRefundRequest(
    val operationId: String,
    val amount: BigDecimal,
)
