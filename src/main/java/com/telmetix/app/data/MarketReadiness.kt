/*
 * Readiness checks plus an overall flag that is stored as given, not computed from the items.
 */
package com.telmetix.app.data

data class MarketReadiness(
    val items: List<MarketReadinessItem>,
    val isReady: Boolean,
)
