/*
 * Waits six seconds, then runs the advance action held at that moment.
 */
package com.telmetix.app

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

private suspend fun runAutoAdvance(latestAdvance: State<() -> Unit>) {
    delay(6000L)
    latestAdvance.value()
}
