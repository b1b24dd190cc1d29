/*
 * Sends one queued service visit through its outbox. If sending fails, the outbox records the
 * error message and whether an automatic retry is allowed.
 */
package com.telmetix.app

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException

private suspend fun sendServiceVisit(outbox: ServiceVisitOutbox, visit: PendingServiceVisit) {
    try {
        ServiceVisitOutbox.send(
            outbox,
            visit,
            ApiProvider.currentScope
        )
    } catch (exception: Exception) {
        // Cancellation is rethrown so the coroutine stops, instead of being recorded as a failed
        // send.
        if (exception is CancellationException) throw exception
        outbox.failure(
            visit,
            ServiceVisitOutbox.failureMessage(exception),
            ServiceWorkOutbox.mayRetryAutomatically(exception)
        )
    }
}
