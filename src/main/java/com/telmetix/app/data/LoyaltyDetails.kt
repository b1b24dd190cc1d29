package com.telmetix.app.data

/**
 * memberCount is its own field and is not computed from members.size.
 */
data class LoyaltyDetails(
    val program: LoyaltyProgramInfo,
    val members: List<LoyaltyCustomer>,
    val availableCustomers: List<LoyaltyCustomer>,
    val memberCount: Int,
    val page: Int,
    val pageSize: Int,
    val goals: List<LoyaltyGoal>,
    val goalProgress: List<LoyaltyProgress>
)
