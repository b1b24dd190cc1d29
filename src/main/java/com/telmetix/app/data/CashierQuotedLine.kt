package com.telmetix.app.data

import java.math.BigDecimal

/** Line amount plus the stock check for one product. */
data class CashierQuotedLine(
    val productId: Long,
    val lineTotal: BigDecimal,
    val stockSufficient: Boolean,
)
