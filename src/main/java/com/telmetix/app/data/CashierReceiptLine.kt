/*
 * One receipt line: quantity with its unit symbol, a BigDecimal line total and an optional product
 * id.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierReceiptLine(
    val productName: String,
    val quantity: BigDecimal,
    val unitSymbol: String,
    val lineTotal: BigDecimal,
    val productId: Long? = null,
)
