/*
 * Pushes locally stored field records to the server, pulls fresh data and confirms the exchange.
 * synchronize runs the send, receive and confirm steps in that order through exchange, while
 * sendAndConfirm sends, refreshes data in hybrid mode and then confirms the day-end transfer. Both
 * capture the base URL, scope, permissions and usage mode at the start and fail between steps if
 * any of them has changed. send holds a mutex so only one flush pass runs at a time, and it sets
 * manualTransfer for the duration of the pass.
 */
package com.telmetix.app.data

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Saha kayıtlarının gönderim, veri alma ve onay akışları. */
object FieldSync {
    /**
     * Held by send for its whole body; kotlinx Mutex is not reentrant, so nothing reached from
     * inside send may call send again.
     */
    private val sending = Mutex()

    /**
     * Runs the three steps strictly in order; an exception in any step skips the later ones and
     * propagates, so confirm runs only after send and receive both succeed.
     */
    internal suspend fun <T> exchange(
        send: suspend () -> Unit,
        receive: suspend () -> Unit,
        confirm: suspend () -> T
    ): T { send(); receive(); return confirm() }

    suspend fun synchronize(
        context: Context,
        baseUrl: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
        progress: (Int) -> Unit = {}
    ) {
        // Snapshot used by the nested check to detect a mode change partway through.
        val usageMode = MobileUsagePolicy.mode.value
        fun protectCurrentContext() {
            // Called before each step and after each long one, so a session or mode switch stops
            // the flow before the next server call.
            if (ApiProvider.baseURL != baseUrl || ApiProvider.currentScope != scope ||
                ApiProvider.currentPermissions != permissions || MobileUsagePolicy.mode.value != usageMode
            ) error("Oturum veya mobil kullanım tercihi değişti. Kayıtlar cihazda korundu.")
        }
        val dayStore = FieldDayStore.get()
        val operationId = dayStore.bundle(baseUrl, scope, permissions)?.get("downloadOperationId")?.asString
        // A download operation id from an earlier data fetch is always required; the ManageOwn
        // permission is required only when online is true.
        check(
            (!MobileUsagePolicy.online || permissions.contains("Sales.Field.ManageOwn")) &&
                !operationId.isNullOrBlank()
        ) { "Önce Veri al işlemini tamamlayın." }
        // Progress reports 0 through 4 across the three steps.
        exchange(
            send = {
                protectCurrentContext()
                progress(0); send(context, baseUrl, scope, manual = true); progress(1) },
            receive = {
                protectCurrentContext()
                OfflineBusiness.prepare(baseUrl, scope, permissions, force = true)
                progress(2)
                dayStore.synchronize(baseUrl, scope, permissions)
                protectCurrentContext()
                WebDecisionInbox.refresh(context, baseUrl, scope)
                progress(3)
            },
            confirm = {
                protectCurrentContext()
                val status = ApiProvider.api.confirmFieldSynchronization(mapOf("downloadOperationId" to checkNotNull(operationId)))
                check(!status["lastSynchronizationAtUtc"]?.asString.isNullOrBlank())
                protectCurrentContext()
                MobileUsagePolicy.acceptedChanges()
                FieldDayStore.revision.value++
                progress(4)
            }
        )
    }

    /** Manuel gönderim; hibrit modda verileri yeniler ve gün çıkışını onaylar. */
    suspend fun sendAndConfirm(context: Context, baseUrl: String, scope: MobileSessionScope, permissions: Set<String>, progress: (Int) -> Unit = {}) {
        val usageMode = MobileUsagePolicy.mode.value
        fun currentSession() = ApiProvider.baseURL == baseUrl && ApiProvider.currentScope == scope &&
            ApiProvider.currentPermissions == permissions && MobileUsagePolicy.mode.value == usageMode
        check(currentSession()) { "Oturum veya mobil kullanım tercihi değişti; kayıtlar korundu." }
        progress(0)
        var sendFailure: Exception? = null
        // A send failure is held rather than thrown so the hybrid refresh still runs; cancellation
        // is rethrown at once.
        try { send(context, baseUrl, scope, manual = true, progress = progress) } catch (failure: Exception) { if (failure is CancellationException) throw failure; sendFailure = failure }
        check(currentSession()) { "Oturum veya mobil kullanım tercihi değişti; kayıtlar korundu." }
        val store = FieldDayStore.get()
        if (MobileUsagePolicy.mode.value == MobileUsageMode.Hybrid) {
            OfflineBusiness.prepare(baseUrl, scope, permissions, force = true)
            // Synchronizes only when a bundle already exists for this session.
            store.bundle(baseUrl, scope, permissions)?.let { store.synchronize(baseUrl, scope, permissions) }
        }
        check(currentSession()) { "Oturum veya mobil kullanım tercihi değişti; kayıtlar korundu." }
        // The held send failure surfaces only after the refresh, and it blocks the day-end
        // confirmation.
        sendFailure?.let { throw it }
        val endOperationId = store.day(baseUrl, scope)?.get("endOperationId")?.takeUnless { it.isJsonNull }?.asString
        // Confirms only when the day has a non-null endOperationId and no day is still open.
        if (endOperationId != null && store.openDay(baseUrl, scope) == null) {
            val status = ApiProvider.api.confirmFieldTransfer(mapOf("endOperationId" to endOperationId))
            check(currentSession()) { "Oturum veya mobil kullanım tercihi değişti; kayıtlar korundu." }
            store.status(baseUrl, scope, status)
            store.confirmSend(baseUrl, scope, endOperationId)
        }
        progress(4)
    }

    /** Bekleyen kayıtları sırayla gönderir; aynı anda yalnızca bir gönderim çalışır. */
    suspend fun send(context: Context, baseUrl: String, scope: MobileSessionScope, manual: Boolean = false, progress: (Int) -> Unit = {}): Unit = sending.withLock {
        // Automatic calls return when autoSend is off; manual calls always proceed.
        if (!manual && !MobileUsagePolicy.autoSend) return
        MobileUsagePolicy.manualTransfer = manual
        try {
            val store = FieldDayStore.get()
            store.flush(baseUrl, scope)
            progress(1)
            OfflineBusiness.flush(baseUrl, scope, manual = manual)
            SalesFieldStore.flush(baseUrl, scope)
            OfflineVisitWorkflow.flush(baseUrl, scope)
            progress(2)
            val partition = ServiceWorkOutbox.partition(baseUrl, scope)
            val mediaOutbox = ServiceMediaOutbox.secure(context)
            val workOutbox = ServiceWorkOutbox.secure(context)
            // A manual send makes up to 30 rounds and an automatic one makes 1; each round skips
            // an outbox whose partition list is already empty.
            repeat(if (manual) 30 else 1) {
                if (mediaOutbox.list(partition).isNotEmpty()) ServiceMediaOutbox.flush(mediaOutbox, baseUrl, scope)
                if (workOutbox.list(partition).isNotEmpty()) ServiceWorkOutbox.flush(workOutbox, baseUrl, scope)
            }
            val visitOutbox = ServiceVisitOutbox.secure(context)
            ServiceVisitOutbox.flush(visitOutbox, baseUrl, scope)
            val customerContactStore = ServiceCustomerContactStore.secure(context)
            // A manual send retries pending customer contacts up to 4 times.
            repeat(if (manual) 4 else 1) {
                if (customerContactStore.pending(baseUrl, scope).isNotEmpty()) customerContactStore.flush(baseUrl, scope, manual = manual)
            }
            progress(3)
            if (manual) {
                // A manual send fails unless every queue is drained. A visit counts as sent when
                // it is acked, or when it has no command and its begin was acked.
                check(store.pendingCount(baseUrl, scope) == 0 &&
                    store.offlineVisits(baseUrl, scope).all { it["ack"]?.asBoolean == true ||
                                                             (!it.has("command") && it["beginAck"]?.asBoolean == true) } &&
                    mediaOutbox.list(partition).isEmpty() &&
                    workOutbox.list(partition).isEmpty() &&
                    visitOutbox.list(partition).isEmpty() &&
                    customerContactStore.pending(baseUrl, scope).isEmpty()
                ) {
                    error("Bazı kayıtlar gönderilemedi. Özgün kayıtlar cihazda korundu; bağlantı ve çakışmaları kontrol edin.")
                }
            }
        } finally {
            // Reset in finally so a failed or cancelled pass does not leave manual mode set.
            MobileUsagePolicy.manualTransfer = false
        }
    }
}
