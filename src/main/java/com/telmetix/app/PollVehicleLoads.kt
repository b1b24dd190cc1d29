/*
 * Checks vehicle loads automatically every 15 seconds, but only while prompting is allowed. The
 * loop only ends when the calling coroutine is cancelled.
 */
package com.telmetix.app

import androidx.compose.runtime.State
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.delay

internal suspend fun pollVehicleLoads(
    vehicleLoads: SalesVehicleLoadsState,
    base: String,
    scope: MobileSessionScope,
    canPromptState: State<Boolean>
) {
    while (true) {
        // The same state is handed on so the check can re-read it later.
        if (canPromptState.value) vehicleLoads.check(
            base = base,
            scope = scope,
            manual = false,
            canPrompt = CanPromptForLoadsCheck(canPromptState)
        )
        delay(15_000L)
    }
}
