/*
 * Pairs a work date with an expiry timestamp, both kept as strings.
 */
package com.telmetix.app.data

data class CashierCommercialHold(
    val workDate: String,
    val expiresAtUtc: String
)
