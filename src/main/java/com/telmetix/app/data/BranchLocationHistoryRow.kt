/*
 * A flat row that pairs one recorded location point with its person and session.
 */
package com.telmetix.app.data

data class BranchLocationHistoryRow(
    val personnelId: Long,
    val personnelName: String,
    val sessionId: String,
    val point: BranchLocationPoint,
)
