/*
 * Immutable holder for a single enabled flag, compared by value.
 */
package com.telmetix.app.data

data class CampaignState(
    val enabled: Boolean,
)
