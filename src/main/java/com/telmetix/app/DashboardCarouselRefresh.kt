/*
 * Polls the dashboard endpoint for the selected period once a minute until its coroutine is
 * cancelled, writing results and a failure flag into shared Compose state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.DashboardData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private suspend fun dashboardCarouselRefresh(
    error: MutableState<Boolean>,
    period: MutableState<String>,
    data: MutableState<DashboardData?>,
    index: MutableIntState,
) {
    while (true) {
        // The flag is cleared before each attempt. On failure the previous data stays in place.
        error.value = false
        try {
            val dashboard = ApiProvider.api.dashboard(period.value).data
            data.value = dashboard
            // Clamps the carousel index into the new card list, e.g. index 5 with 3 cards becomes
            // 2, and any index becomes 0 with no cards.
            index.intValue = index.intValue.coerceIn(0, (dashboard.cards.size - 1).coerceAtLeast(0))
        } catch (failure: Exception) {
            // Rethrown so that cancellation ends the loop instead of being shown as an error.
            if (failure is CancellationException) throw failure
            error.value = true
        }
        delay(60000)
    }
}
