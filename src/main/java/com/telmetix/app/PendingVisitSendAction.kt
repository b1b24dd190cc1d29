/*
 * Starts sending one pending visit when invoked. It raises the busy flag, then launches
 * sendPendingVisit in the given scope, passing along the message, refresh and error states that
 * the send updates.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PendingVisitSendAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val store: ServiceVisitOutbox?,
    private val entry: PendingServiceVisit,
    private val message: MutableState<String?>,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the busy state shows at once; sendPendingVisit clears it in its
        // finally block on every outcome.
        busy.value = true
        scope.launch {
            sendPendingVisit(
                store = store,
                entry = entry,
                message = message,
                refresh = refresh,
                error = error,
                busy = busy
            )
        }
    }
}
