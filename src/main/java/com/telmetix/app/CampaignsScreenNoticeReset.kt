/*
 * Click handler that clears the shown notice and sets the selection to 0L.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CampaignsScreenNoticeReset(
    private val notice: MutableState<String?>,
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        notice.value = null
        // Zero rather than null makes the selection non-null, which hides the top bar's new
        // button.
        selected.value = 0L
    }
}
