/*
 * One labelled check with its pass flag and a detail string.
 */
package com.telmetix.app.data

data class MarketReadinessItem(
    val label: String,
    val isReady: Boolean,
    val detail: String,
)
