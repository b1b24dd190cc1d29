/*
 * Immutable value pairing a Long revisionId with a name and combinability flag.
 */
package com.telmetix.app.data

data class CashierCampaign(
    val revisionId: Long,
    val name: String,
    val canCombine: Boolean,
)
