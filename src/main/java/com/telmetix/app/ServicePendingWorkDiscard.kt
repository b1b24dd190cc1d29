/*
 * Marks a pending work entry for discarding by storing it in shared state; it deletes nothing
 * itself.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceWork

internal class ServicePendingWorkDiscard(
    private val entry: PendingServiceWork,
    private val discard: MutableState<PendingServiceWork?>
) : () -> Unit {
    override fun invoke() {
        discard.value = entry
    }
}
