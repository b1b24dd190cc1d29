/*
 * Holds counted and expected cash as BigDecimal; disposition and stockCount are nullable but have
 * no defaults.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierClosingCommand(
    val operationId: String,
    val workDate: String,
    val countedCash: BigDecimal,
    val expectedCash: BigDecimal,
    val disposition: Int?,
    val stockCount: List<CashierStockCount>?,
)
