/*
 * Runs the service ticket creation request and reports the outcome through the given states.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun createServiceTicketAction(
    body: Map<String, Any?>,
    back: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // requireServiceChanges runs first, so if it throws, no ticket request is sent and its message
    // goes to error.
    runCatching {
        requireServiceChanges()
        ApiProvider.api.createServiceTicket(body)
    }.onSuccess {
        back()
    }.onFailure { exception ->
        if (exception is CancellationException) throw exception
        error.value = exception.userMessage("Fiş oluşturulamadı. Aynı işlemle tekrar deneyebilirsiniz.")
    }
    // Reset after both success and failure; a cancellation is rethrown before this line, so busy
    // stays unchanged.
    busy.value = false
}
