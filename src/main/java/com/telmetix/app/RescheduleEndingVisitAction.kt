/*
 * Sets the shared ending-visit mode to "reschedule" when invoked as a callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class RescheduleEndingVisitAction(
    private val endingVisitMode: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        endingVisitMode.value = "reschedule"
    }
}
