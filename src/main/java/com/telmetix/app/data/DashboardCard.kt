/*
 * Dashboard card with value, caption, row list and optional path.
 */
package com.telmetix.app.data

data class DashboardCard(
    val id: String,
    val title: String,
    val value: String,
    val caption: String,
    val rows: List<DashboardRow>,
    val path: String? = null,
)
