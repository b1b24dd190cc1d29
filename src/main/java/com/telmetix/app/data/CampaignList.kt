package com.telmetix.app.data

/**
 * The enabled flag and token travel together with the campaign rows.
 */
data class CampaignList(val enabled: Boolean, val token: String, val campaigns: List<CampaignRow>) {
    /** The rows under the name the campaigns screen reads. */
    val records: List<CampaignRow> get() = campaigns
}
