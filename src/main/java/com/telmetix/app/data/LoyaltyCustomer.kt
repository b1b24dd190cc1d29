package com.telmetix.app.data

/**
 * Data class equality compares both the id and the label.
 */
data class LoyaltyCustomer(
    val id: Long,
    val label: String
)
