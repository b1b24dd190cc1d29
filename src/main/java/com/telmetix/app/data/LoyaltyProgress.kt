/*
 * Per-customer goal snapshot; remaining is stored as given, not computed from achieved.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class LoyaltyProgress(
    val customerName: String,
    val goalName: String,
    val achieved: BigDecimal,
    val remaining: BigDecimal,
    val rewardUnits: BigDecimal,
)
