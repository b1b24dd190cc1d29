/*
 * Single-field wrapper whose data property carries the whole dashboard payload.
 */
package com.telmetix.app.data

data class DashboardEnvelope(
    val data: DashboardData,
)
