/*
 * Minimal id and name pair; data class equality compares both fields.
 */
package com.telmetix.app.data

data class MarketChoice(
    val id: Long,
    val name: String,
)
