/*
 * Immutable program summary whose startsOn and endsOn default to empty strings when omitted.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class LoyaltyProgram(
    val id: Long,
    val name: String,
    val isActive: Boolean,
    val rewardKind: Int,
    val currencyCode: String,
    val rewardPerHundred: BigDecimal,
    val startsOn: String = "",
    val endsOn: String = "",
)
