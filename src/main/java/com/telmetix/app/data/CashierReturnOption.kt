/*
 * Describes one returnable line: id, product name, unit symbol and returnable quantity.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierReturnOption(
    val id: Long,
    val productName: String,
    val unitSymbol: String,
    val returnableQuantity: BigDecimal,
)
