package com.telmetix.app.data

/**
 * Data class equality compares both the id and the label.
 */
data class LoyaltyCustomer(
    val id: Long,
    val label: String
) {
    /** The label under the name the customer picker reads. */
    val name: String get() = label
}
