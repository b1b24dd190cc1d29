/*
 * Saves a work note for a service ticket and then tells the screen to reload. With a current API
 * scope, the note goes first into the secure outbox, partitioned by base URL and scope, and a send
 * is tried; otherwise it is posted directly with the row version and operation id. The caller's
 * busy, error and refresh states are updated, and busy is cleared in the finally block on every
 * path.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException

internal suspend fun submitServiceWork(
    id: Long,
    workOperation: String,
    printContext: Context,
    detail: MutableState<JsonObject?>,
    workNote: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    refresh: MutableState<Int>,
) {
    // Set once the note is stored, so the finally block bumps refresh only when there is new work
    // to show.
    var workSaved = false
    try {
        try {
            requireServiceChanges()
            val eventScope = ApiProvider.currentScope
            if (eventScope != null) {
                // Scoped sessions store the work in the outbox first, then try to send it.
                val outbox = ServiceWorkOutbox.secure(printContext)
                val work = outbox.enqueue(partition = ServiceWorkOutbox.partition(baseURL = ApiProvider.baseURL, scope = eventScope), ticketId = id, rowVersion = detail.value!!.text("rowVersion"), note = workNote.value, scope = eventScope)
                workNote.value = ""
                // Marked saved before sending because the entry already sits in the outbox, so a
                // failed send still counts as saved.
                workSaved = true
                try {
                    ServiceWorkOutbox.send(store = outbox, entry = work)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // A failed send is recorded on the outbox entry, together with whether it may
                    // be retried automatically, instead of being shown as an error.
                    outbox.failure(work, ServiceWorkOutbox.failureMessage(e), ServiceWorkOutbox.mayRetryAutomatically(e))
                }
            } else {
                requireServiceChanges()
                ApiProvider.api.recordServiceWork(id, mapOf("rowVersion" to (detail.value?.text("rowVersion")), "operationId" to (workOperation), "note" to (workNote.value.trim())))
                workNote.value = ""
            }
            workSaved = true
        } catch (e: Exception) {
            // Cancellation is rethrown so it propagates, while the finally block still resets
            // busy.
            if (e is CancellationException) throw e
            error.value = "İş kaydı saklanamadı. Bekleyen kayıtları ve bağlantınızı kontrol edin."
        }
    } finally {
        busy.value = false
        if (workSaved) refresh.value = refresh.value + 1
    }
}
