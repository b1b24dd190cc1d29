/*
 * Marks a pending visit for removal by storing it in shared state, so whatever observes that state
 * performs the removal.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceVisit

private class PendingVisitRemoveAction(
    private val entry: PendingServiceVisit,
    private val removePending: MutableState<PendingServiceVisit?>
) : () -> Unit {
    override fun invoke() {
        removePending.value = entry
    }
}
