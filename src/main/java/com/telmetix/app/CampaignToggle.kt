/*
 * Adds or removes one campaign's revisionId in the selected set and drops the current quote so
 * that it must be requested again.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CashierCampaign
import com.telmetix.app.data.CashierQuote

internal class CampaignToggle(
    private val campaign: CashierCampaign,
    private val campaignIdsState: MutableState<Set<Long>>,
    private val quoteState: MutableState<CashierQuote?>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Because this is a set, adding an id that is already present or removing one that is
        // absent changes nothing.
        campaignIdsState.value =
            if (it) campaignIdsState.value + campaign.revisionId else campaignIdsState.value - campaign.revisionId
        quoteState.value = null
    }
}
