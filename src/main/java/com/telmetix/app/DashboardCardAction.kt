/*
 * Click handler that, when run, sets the navigation destination to this card's title paired with
 * its fixed path.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardCard

private class DashboardCardAction(
    private val card: DashboardCard,
    private val path: String,
    private val destination: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        destination.value = card.title to path
    }
}
