/*
 * Click handler that increments a shared Compose int state by one on each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class CampaignsScreenRefresh(
    private val refresh: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        refresh.intValue = refresh.intValue + 1
    }
}
