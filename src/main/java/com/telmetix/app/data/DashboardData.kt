/*
 * A date string paired with the list of dashboard cards.
 */
package com.telmetix.app.data

data class DashboardData(
    val date: String,
    val cards: List<DashboardCard>,
)
