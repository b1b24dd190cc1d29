/*
 * Describes one stock line by product id, name, integer condition and BigDecimal expected value.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierClosingStock(
    val productId: Long,
    val name: String,
    val condition: Int,
    val expected: BigDecimal
)
