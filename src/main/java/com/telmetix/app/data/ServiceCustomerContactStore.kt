/*
 * Keeps a JSON-serialized queue of customer contact records (call requests, message requests and
 * call results), plus a list of calls still awaiting a result, and sends the queue to the server.
 * begin adds a request, and result turns an open call into a queued result. flush posts queued
 * records one at a time, dropping each on success through sent or flagging it through failed.
 * Every change rereads the whole state, writes it back and bumps the shared revision counter, and
 * records are matched to a server base and scope through belongs.
 */
package com.telmetix.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ServiceCustomerContactStore(
    private val readValue: () -> String?,
    private val writeValue: (String) -> Unit
) {
    companion object {
        /**
         * Stores the state under the "state" key of encrypted preferences. While
         * MobileUsagePolicy.online is true, both lambdas use MobileUsagePolicy's memory slot
         * instead, and a failed commit throws IllegalStateException.
         */
        fun secure(context: Context): ServiceCustomerContactStore {
            val sharedPreferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_service_contact_v1",
                MasterKey.Builder(context.applicationContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            return ServiceCustomerContactStore(
                { if (MobileUsagePolicy.online) MobileUsagePolicy.readMemory("ServiceCustomerContact.kt") else sharedPreferences.getString("state", null) },
                { if (MobileUsagePolicy.online) MobileUsagePolicy.writeMemory("ServiceCustomerContact.kt", it) else if (!sharedPreferences.edit().putString("state", it).commit()) throw IllegalStateException("İletişim kaydı cihazda saklanamadı.") }
            )
        }
        /**
         * Lives on the companion, so it counts writes from every instance, and observers can
         * collect it to reload.
         */
        val revision = MutableStateFlow(0L)
        /**
         * Shared by all instances, so two flush calls never send at once, even from different
         * stores.
         */
        private val sending = Mutex()
    }

    private val gson = Gson()
    /**
     * Nothing stored yields a default state. A stored document with another version or a missing
     * list fails the check and throws rather than being replaced.
     */
    private fun read(): CustomerContactState = readValue()?.let { gson.fromJson(it, CustomerContactState::class.java).also { state -> check(state.version == 1 && state.queue != null && state.calls != null) } } ?: CustomerContactState()
    /**
     * The counter moves only after writeValue returns, so a failed write leaves it unchanged.
     */
    private fun write(state: CustomerContactState) { writeValue(gson.toJson(state)); revision.value += 1 }
    @Synchronized fun pending(base: String, scope: MobileSessionScope?): List<CustomerContactRecord> = read().queue.filter { it.belongs(base, scope) }
    @Synchronized fun call(base: String, scope: MobileSessionScope?): CustomerContactRecord? = read().calls.firstOrNull { it.belongs(base, scope) }

    @Synchronized
    fun begin(ticket: Long, customer: String, name: String, phone: String, channel: String, base: String, scope: MobileSessionScope, message: String? = null): CustomerContactRecord {
        require(scope.isValid() && ticket > 0)
        val normalizedPhone = CustomerContactPhone.normalize(phone)
        val state = read()
        // Caps the queue at 100 records, and both begin and result refuse to grow it until flush
        // drains it.
        check(state.queue.size < 100) { "Bekleyen iletişim kayıtlarını önce gönderin." }
        // Allows one open call per base and scope, so a second phone request waits until result
        // closes the first.
        if (channel == "phone") check(state.calls.none { it.belongs(base, scope) }) { "Önce bekleyen görüşmenin sonucunu kaydedin." }
        // Phone requests ignore message. whatsapp and sms need non-blank text of at most 1000
        // characters, and any other channel fails.
        require(channel == "phone" || channel in listOf("whatsapp", "sms") && !message.isNullOrBlank() && message.length <= 1000)
        val operationId = UUID.randomUUID().toString()
        // The same UUID fills both id arguments. The result later queued for a call keeps its
        // interaction id but gets a fresh operation id.
        val record = CustomerContactRecord(ticket, customer, name, operationId, operationId, if (channel == "phone") "call_request" else "message_request", channel, normalizedPhone, Instant.now().toString(), scope, base, message?.trim(), continuation = ServiceWorkOutbox.partition(base, scope))
        // A phone request goes both to the queue and to calls, where it stays until result removes
        // it.
        write(state.copy(queue = state.queue + record, calls = if (channel == "phone") state.calls + record else state.calls))
        return record
    }

    @Synchronized
    fun result(call: CustomerContactRecord, outcome: String, duration: Int?) {
        // Only "completed" takes a duration (none when not given), from 0 to 86,400 seconds. Every
        // other outcome requires null.
        require(outcome in listOf("completed", "no_answer", "cancelled", "unavailable") && (outcome != "completed" || duration == null || duration in 0..86_400) && (outcome == "completed" || duration == null))
        val state = read()
        // The call must still be open in the same base and scope, so a second result for one
        // interaction fails here.
        check(state.calls.any { it.interactionId == call.interactionId && it.belongs(call.baseURL, call.originScope) })
        check(state.queue.size < 100) { "Bekleyen iletişim kayıtlarını önce gönderin." }
        // Example: an open call with interaction X queues a call_result with interaction X and a
        // new operation id, and X leaves calls in the same write.
        write(state.copy(
            queue = state.queue + call.copy(operationId = UUID.randomUUID().toString(), kind = "call_result", outcome = outcome, durationSeconds = duration),
            calls = state.calls.filterNot { it.interactionId == call.interactionId && it.belongs(call.baseURL, call.originScope) }
        ))
    }

    // The dialog's forms of begin and result: a call asked for, a message opened, a call's result by its interaction.
    fun recordCallRequest(base: String, scope: MobileSessionScope?, ticket: Long, customer: String, name: String, phone: String) = begin(ticket, customer, name, phone, "phone", base, checkNotNull(scope))
    fun recordMessageIntent(base: String, scope: MobileSessionScope?, ticket: Long, customer: String, name: String, phone: String, channel: String, text: String) = begin(ticket, customer, name, phone, channel, base, checkNotNull(scope), text)
    /**
     * Looks the call up by interaction id, then result checks it again under the lock.
     */
    fun submitCallResult(base: String, scope: MobileSessionScope?, interactionId: String, outcome: String, duration: Int?) =
        result(checkNotNull(read().calls.find { it.interactionId == interactionId && it.belongs(base, scope) }) { "İşlenecek görüşme bulunamadı." }, outcome, duration)

    /**
     * Matches by operation id, so a call request and its result, which share an interaction id,
     * leave the queue separately.
     */
    @Synchronized private fun sent(record: CustomerContactRecord) { val state = read(); write(state.copy(queue = state.queue.filterNot { it.operationId == record.operationId && it.belongs(record.baseURL, record.originScope) })) }
    @Synchronized private fun failed(record: CustomerContactRecord, retry: Boolean) { val state = read(); write(state.copy(queue = state.queue.map { if (it.operationId == record.operationId && it.belongs(record.baseURL, record.originScope)) it.copy(retry = retry) else it })) }

    suspend fun flush(base: String, scope: MobileSessionScope?, manual: Boolean = false): Int {
        return sending.withLock {
            // Automatic sends stop when autoSend is off, and every flush stops when the scope is
            // missing or invalid.
            if (!manual && !MobileUsagePolicy.autoSend || scope == null || !scope.isValid()) return@withLock 0
            var sentCount = 0
            val blocked = mutableSetOf<String>()
            // Sends at most 30 records per flush, in queue order.
            for (record in pending(base, scope).take(30)) {
                // Outside a manual send, a record not marked for retry holds back the rest of its interaction.
                if (!manual && !record.retry) { blocked += record.interactionId; continue }
                // Example of an automatic flush: a call_request for X with retry false puts X in
                // blocked, so X's later call_result is skipped and never overtakes it. A manual
                // flush never fills blocked.
                if (record.interactionId in blocked) continue
                // Cancellation passes through untouched. Any other error, including a failed
                // check, stores the record's retry flag and is rethrown, ending the flush. Records
                // sent before it are already removed, but no count is returned.
                try {
                    // The global API must still point at this base and scope, and the session must
                    // match it and hold both permissions.
                    check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope)
                    val session = ApiProvider.api.session()
                    check(record.belongs(base, scope) && session.scope == scope && session.permissions.containsAll(listOf("Service.Tickets.View", "Service.Visits.ManageOwn")))
                    ApiProvider.api.recordCustomerContact(record.ticketId, record.body())
                    sent(record); sentCount += 1
                } catch (error: CancellationException) { throw error } catch (error: Exception) { failed(record, ServiceWorkOutbox.mayRetryAutomatically(error)); throw error }
            }
            sentCount
        }
    }
}
