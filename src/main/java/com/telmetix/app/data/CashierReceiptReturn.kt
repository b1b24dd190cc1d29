/*
 * Return listed on a receipt, with a numeric status, a BigDecimal total and a row version.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierReceiptReturn(
    val id: Long,
    val returnNumber: String,
    val status: Int,
    val grandTotal: BigDecimal,
    val rowVersion: String,
)
