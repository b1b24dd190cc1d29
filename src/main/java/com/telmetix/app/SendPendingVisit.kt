/*
 * Sends one pending visit through the outbox and reports the result through Compose state. On
 * success it sets a message and bumps a refresh counter; on failure it sets an error text and
 * records the failure on the entry.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.PendingServiceVisit
import com.telmetix.app.data.ServiceVisitOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException

internal suspend fun sendPendingVisit(
    store: ServiceVisitOutbox?,
    entry: PendingServiceVisit,
    message: MutableState<String?>,
    refresh: MutableState<Int>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        // A null store makes checkNotNull throw, which the Exception handler below turns into an
        // error message.
        ServiceVisitOutbox.send(
            checkNotNull(store),
            entry,
            ApiProvider.currentScope
        )
        message.value = "Bekleyen ziyaret gönderildi."
        // Incrementing the counter gives observers a changed value to react to, so they can reload
        // the list.
        refresh.value = refresh.value + 1
    } catch (throwable: CancellationException) {
        // Rethrown so that cancelling the coroutine is not reported or recorded as a send failure.
        throw throwable
    } catch (throwable: Exception) {
        error.value = ServiceVisitOutbox.failureMessage(throwable)
        // Record the failure on the outbox entry so it can be retried or reviewed later
        store?.failure(
            entry,
            error.value!!,
            ServiceWorkOutbox.mayRetryAutomatically(throwable)
        )
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag never stays set.
        busy.value = false
    }
}
