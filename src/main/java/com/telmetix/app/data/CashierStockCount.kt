/*
 * Records a product's counted and expected quantities as BigDecimal, with an Int condition.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierStockCount(
    val productId: Long,
    val condition: Int,
    val quantity: BigDecimal,
    val expected: BigDecimal,
)
