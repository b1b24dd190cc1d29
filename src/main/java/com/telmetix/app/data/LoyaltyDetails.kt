/*
 * Bundles loyalty program members, candidates, goals, progress and paging figures.
 */
package com.telmetix.app.data

/**
 * For example, 45 members at pageSize 20 give (45+19)/20 = 3 pages, and 0 members give 1.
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
) {
    /** The number of member pages, at least one. */
    val pages: Int get() = if (pageSize <= 0) 1 else maxOf(1, (memberCount + pageSize - 1) / pageSize)
}
