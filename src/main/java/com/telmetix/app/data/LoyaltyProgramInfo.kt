/*
 * Immutable detailed program record; releaseCondition defaults to 1 and assignedCustomers to an
 * empty list, so callers may omit both.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class LoyaltyProgramInfo(
    val id: Long,
    val name: String,
    val isActive: Boolean,
    val rewardKind: Int,
    val currencyCode: String,
    val rewardPerHundred: BigDecimal,
    val pointValue: BigDecimal,
    val closeRewardsOnExit: Boolean,
    val releaseCondition: Int = 1,
    val assignedCustomers: List<LoyaltyCustomer> = emptyList(),
)
