/*
 * Keeps one process-wide usage mode for the current server base and session scope, published as
 * StateFlows. Each apply call first resets memory, mode and revisions when the base or scope
 * changes, then moves to the requested mode. A switch to Online is held back while local work is
 * still unsent. observeRevision compares server revisions with the one stored in shared
 * preferences and raises changes, which acceptedChanges clears. Call initialize first; until then
 * nothing is persisted and outbox checks are skipped.
 */
package com.telmetix.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ConcurrentHashMap

object MobileUsagePolicy {
    private val state = MutableStateFlow(MobileUsageMode.Hybrid)
    val mode: StateFlow<MobileUsageMode> = state.asStateFlow()
    private val forcedOnline = MutableStateFlow(false)
    val onlineOnly: StateFlow<Boolean> = forcedOnline.asStateFlow()
    @Volatile var manualTransfer = false
    private var identity: String? = null
    private var revision: String? = null
    private var latestRevision: String? = null
    private var context: Context? = null
    val changes = MutableStateFlow(false)

    fun requiresOnline(userType: String?, webAccess: Boolean) =
        userType == "WebUser" || webAccess
    val transitionPending = MutableStateFlow(false)
    private val memory = ConcurrentHashMap<String, String>()

    fun initialize(value: Context) { context = value.applicationContext }
    fun readMemory(key: String) = memory[key]
    fun writeMemory(key: String, value: String) { memory[key] = value }
    fun removeMemory(key: String) { memory.remove(key) }

    fun apply(value: String?, base: String, scope: MobileSessionScope?, onlineOnly: Boolean = forcedOnline.value) {
        val nextIdentity = "$base|$scope"
        if (identity != nextIdentity) {
            memory.clear()
            transitionPending.value = false
            state.value = MobileUsageMode.Hybrid
            identity = nextIdentity
            // Loads the revision accepted earlier for this identity, or null if none was stored.
            revision = context?.getSharedPreferences("mobile-policy", Context.MODE_PRIVATE)?.getString(nextIdentity, null)
            latestRevision = null
            changes.value = false
        }
        forcedOnline.value = onlineOnly
        val next = if (onlineOnly) MobileUsageMode.Online else MobileUsageMode.parse(value)
        // Unsent local work (or a failed check) holds back the switch to online mode.
        if (next == MobileUsageMode.Online && scope != null && !online && !onlineOnly && runCatching {
            val fieldStore = FieldDayStore.get()
            val outboxPartition = ServiceWorkOutbox.partition(base, scope)
            val hasEvidence = fieldStore.pendingCount(base, scope) > 0 ||
                    fieldStore.sendRequired(base, scope) ||
                    fieldStore.openDay(base, scope) != null ||
                    fieldStore.offlineVisits(base, scope).any { it["ack"]?.asBoolean != true } ||
                    OfflineBusiness.journal(base, scope).pending().isNotEmpty() ||
                    context?.let {
                        ServiceWorkOutbox.secure(it).list(outboxPartition).isNotEmpty() ||
                                ServiceVisitOutbox.secure(it).list(outboxPartition).isNotEmpty() ||
                                ServiceMediaOutbox.secure(it).list(outboxPartition).isNotEmpty() ||
                                ServiceMediaOutbox.secure(it).recoverable(outboxPartition).isNotEmpty() ||
                                ServiceCustomerContactStore.secure(it).pending(base, scope).isNotEmpty()
                    } == true
            hasEvidence
        }.getOrDefault(true)) {
            transitionPending.value = true
            return
        }
        transitionPending.value = false
        state.value = next
    }

    fun observeRevision(value: String) {
        latestRevision = value
        // The first revision seen for an identity becomes the stored baseline and does not raise
        // changes.
        if (revision == null) {
            revision = value
            context?.getSharedPreferences("mobile-policy", Context.MODE_PRIVATE)?.edit()?.putString(identity, value)?.apply()
        } else if (revision != value) {
            changes.value = true
            if (state.value != MobileUsageMode.Offline) {
                FieldDayStore.packageRevision.value += 1
                FieldDayStore.revision.value += 1
                if (online) acceptedChanges()
            }
        }
    }

    fun acceptedChanges() {
        // If no revision was observed since the last reset, the stored revision becomes null, so
        // the next one seen becomes the new baseline.
        revision = latestRevision
        changes.value = false
        context?.getSharedPreferences("mobile-policy", Context.MODE_PRIVATE)?.edit()?.putString(identity, revision)?.apply()
    }

    val online get() = state.value == MobileUsageMode.Online
    /**
     * Online and Hybrid always send; Offline sends only while manualTransfer is set.
     */
    val autoSend get() = state.value != MobileUsageMode.Offline || manualTransfer
}
