/*
 * Pairs a list of history entries with a nullable Long cursor, nextBeforeId.
 */
package com.telmetix.app.data

data class CashierHistoryPage(
    val sales: List<CashierHistoryEntry>,
    val nextBeforeId: Long?,
)
