/*
 * Submits a cancel or reschedule decision for a service visit in a coroutine, managing the busy
 * and error states around it. It either hands the reason and planned instant to an offline-save
 * callback, or builds a payload and calls the remote API for the ticket's visit. Both paths
 * require that the session scope captured at construction is still the current one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveVisitAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val identity: MobileSessionScope?,
    private val saveOffline: ((String, String?) -> Unit)?,
    private val reschedule: Boolean,
    private val completed: () -> Unit,
    private val visit: JsonObject?,
    private val operation: String?,
    private val ticketVersion: String?,
    private val ticket: Long,
    private val selected: MutableState<String>,
    private val day: MutableState<LocalDate>,
    private val time: MutableState<LocalTime>
) : () -> Unit {
    override fun invoke() {
        // These are set before launching, so the UI shows busy at once and any previous message is
        // cleared.
        busy.value = true
        error.value = null
        scope.launch {
            try {
                // This runs before any write; if it throws, the catch below reports the generic
                // failure message.
                requireServiceChanges()
                // Fails if no session scope was captured or the active session has since changed,
                // so nothing is saved under another session.
                check(identity != null && ApiProvider.currentScope == identity)
                if (saveOffline != null) {
                    saveOffline(
                        selected.value,
                        if (reschedule) {
                            // The picked day and time are read as Europe/Istanbul local time and
                            // sent as a UTC instant string; for example, 14:00 local becomes
                            // 11:00Z, since that zone is UTC+3.
                            ZonedDateTime.of(
                                day.value,
                                time.value,
                                ZoneId.of("Europe/Istanbul")
                            ).toInstant().toString()
                        } else null
                    )
                    completed()
                } else {
                    // Copied to a local val so the null check smart-casts it for the calls below.
                    val safeVisit = visit
                    check(safeVisit != null)
                    // Null entries stay in the map: plannedAtUtc is null for a cancellation, and
                    // operation or ticketVersion may be null.
                    val payload = mapOf(
                        "operationId" to operation,
                        "reason" to selected.value,
                        "rowVersion" to fieldText(safeVisit, "rowVersion"),
                        "ticketRowVersion" to ticketVersion,
                        "plannedAtUtc" to if (reschedule) {
                            ZonedDateTime.of(
                                day.value,
                                time.value,
                                ZoneId.of("Europe/Istanbul")
                            ).toInstant().toString()
                        } else null,
                        "originScope" to identity
                    )
                    // Both endpoints get the same payload; only the call differs.
                    if (reschedule) {
                        ApiProvider.api.rescheduleServiceVisit(
                            ticket,
                            fieldId(safeVisit, "id"),
                            payload
                        )
                    } else {
                        ApiProvider.api.cancelServiceVisit(ticket, fieldId(safeVisit, "id"), payload)
                    }
                    // The session must not have changed while the request was running
                    check(ApiProvider.currentScope == identity)
                    completed()
                }
            } catch (error: Exception) {
                // Coroutine cancellation is rethrown so it propagates instead of being shown as a
                // save failure.
                if (error is CancellationException) throw error
                this@SaveVisitAction.error.value =
                    "İşlem tamamlanamadı. Seçilen nedeni, yeni tarihi ve güncel ziyaret bilgilerini kontrol edin; aynı işlemle yeniden deneyebilirsiniz."
            } finally {
                // This runs after success, failure or cancellation, so the busy flag is cleared in
                // every case.
                busy.value = false
            }
        }
    }
}
