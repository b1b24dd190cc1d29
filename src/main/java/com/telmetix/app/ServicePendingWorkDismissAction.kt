/*
 * Clears the discard selection when invoked and leaves the outbox unchanged, unlike the discard
 * action.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceWork

internal class ServicePendingWorkDismissAction(
    private val discard: MutableState<PendingServiceWork?>,
) : () -> Unit {
    override fun invoke() {
        discard.value = null
    }
}
