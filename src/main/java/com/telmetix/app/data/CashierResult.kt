/*
 * Holds an id, a document number and a BigDecimal grand total.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierResult(
    val id: Long,
    val documentNumber: String,
    val grandTotal: BigDecimal,
)
