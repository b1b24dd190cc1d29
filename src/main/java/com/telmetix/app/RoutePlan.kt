/*
 * Describes one customer's route schedule; the row version and individual order entries may be
 * null.
 */
package com.telmetix.app

data class RoutePlan(
    val customerId: Long,
    val rowVersion: String?,
    val startDate: String,
    val period: Int,
    val frequency: Int,
    val orders: List<Int?>,
    val isActive: Boolean,
)
