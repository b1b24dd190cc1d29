/*
 * Immutable goal record; dates stay strings, while amounts use BigDecimal for exact decimals.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class LoyaltyGoal(
    val name: String,
    val startsOn: String,
    val endsOn: String,
    val metric: Int,
    val threshold: BigDecimal,
    val rewardUnits: BigDecimal,
    val releaseCondition: Int,
)
