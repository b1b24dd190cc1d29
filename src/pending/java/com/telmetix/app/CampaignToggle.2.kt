/*
 * Turns a checkbox change into an updated campaign selection, adding or removing one revision id
 * from the given set.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class CampaignToggle(
    private val selected: Set<Long>,
    private val revision: Long,
    private val campaignChanges: MutableState<Set<Long>?>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        campaignChanges.value = if (checked) selected + revision else selected - revision
    }
}
