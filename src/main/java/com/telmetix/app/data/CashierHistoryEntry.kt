/*
 * Holds one past sale as immutable values: its total is a BigDecimal, its payment method an Int
 * code, and mixed defaults to false.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class CashierHistoryEntry(
    val id: Long,
    val documentNumber: String,
    val documentDate: String,
    val grandTotal: BigDecimal,
    val paymentMethod: Int,
    val cancelled: Boolean,
    val mixed: Boolean = false,
)
