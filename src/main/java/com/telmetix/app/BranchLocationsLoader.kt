/*
 * Fetches branch locations into shared Compose states, writing results and errors only while
 * isCurrent(identity, origin) holds. In current mode it loops until isCurrent fails; in historical
 * mode it makes one pass, fetching the roster only if none is loaded, then the history for the
 * chosen day.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.BranchLocationHistory
import com.telmetix.app.data.BranchLocationRoster
import com.telmetix.app.data.FieldActivityCoordinate
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

// Loads the roster (and history when historical); current view is refreshed every 30 seconds.
internal suspend fun loadBranchLocations(
    pending: MutableState<Boolean>,
    focus: MutableState<FieldActivityCoordinate?>,
    historical: MutableState<Boolean>,
    history: MutableState<BranchLocationHistory?>,
    roster: MutableState<BranchLocationRoster?>,
    identity: MobileSessionScope?,
    origin: String,
    day: MutableState<String>,
    person: MutableState<String>,
    error: MutableState<String?>
) {
    pending.value = true
    focus.value = null
    if (historical.value)
        history.value = null
    while (true) {
        try {
            try {
                // Current mode refetches the roster on every pass.
                if (historical.value == false || roster.value == null) {
                    val response =
                        ApiProvider.api.branchLocations()
                    if (isCurrent(identity, origin))
                        roster.value = response
                }
                if (historical.value) {
                    val response =
                        ApiProvider.api.branchLocationHistory(day.value, person.value.toLongOrNull())
                    if (isCurrent(identity, origin))
                        history.value = response
                }
                if (isCurrent(identity, origin))
                    error.value = null
            } catch (error:CancellationException) {
                throw error
            } catch (throwable:Exception) {
                if (isCurrent(identity, origin))
                    error.value=throwable.userMessage(
                        "Konumlar alınamadı."
                    )
            }
        } finally {
            // Runs after every pass, so pending turns false after the first attempt while polling
            // continues.
            pending.value=false
        }
        if (historical.value == false)
            delay(30_000)
        // Historical is reread after the delay, so switching to it during the wait ends the loop.
        if (historical.value || isCurrent(identity, origin) == false)
            break
    }
}
