/*
 * Clears the selected destination pair and increments a counter, so any effect or remember keyed
 * on that counter runs again after each call.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class DashboardRefresh(
    private val destination: MutableState<Pair<String, String>?>,
    private val refresh: MutableIntState,
) {
    operator fun invoke() {
        destination.value = null
        refresh.intValue += 1
    }
}
