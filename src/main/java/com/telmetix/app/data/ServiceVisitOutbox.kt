/*
 * Keeps service-visit arrivals and departures in a small JSON queue behind injected read and write
 * functions, and sends them to the server one at a time. enqueue checks the input and appends an
 * entry. flush walks a partition's retryable entries and calls send. Under a shared mutex, send
 * re-checks the entry, media, session and permissions, then posts the visit and an optional ticket
 * completion before removing the entry. Every mutation reads the whole list, rewrites it and bumps
 * the shared revision counter, and @Synchronized serializes these steps within one instance.
 */
package com.telmetix.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class ServiceVisitOutbox(
    private val read: () -> String?,
    private val write: (String) -> Unit,
    private val pendingMedia: (String, Long) -> Boolean = { _, _ -> false }
) {
    // Being an IOException, it is matched first in failureMessage, so the user sees this text
    // instead of a generic HTTP message.
    class MediaPending : IOException("Önce bu fişin bekleyen fotoğraf veya imzasını gönderin; ardından ziyareti yenileyip bitirin.")

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; it is incremented after each
         * write so collectors can reload.
         */
        val revision = MutableStateFlow(0L)
        /**
         * Shared by all instances, so at most one send runs at a time across the process.
         */
        private val sending = Mutex()
        @Volatile private var secureInstance: ServiceVisitOutbox? = null

        /**
         * Double-checked locking: the volatile field is read without the lock, then read again
         * inside it before one instance is built.
         */
        fun secure(context: Context) = secureInstance ?: synchronized(this) {
            secureInstance ?: run {
                lateinit var created: ServiceVisitOutbox
                val preferences = EncryptedSharedPreferences.create(
                    context.applicationContext,
                    "secure_service_visit_outbox",
                    MasterKey.Builder(context.applicationContext) .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                // In online mode entries go through MobileUsagePolicy memory keyed by the file
                // name. Otherwise they go to the encrypted "entries" preference, and commit is
                // synchronous, so a false result fails the write through check.
                created = ServiceVisitOutbox({
                    if (MobileUsagePolicy.online) MobileUsagePolicy.readMemory("ServiceVisitOutbox.kt") else preferences.getString("entries", null)
                }, {
                    if (MobileUsagePolicy.online) MobileUsagePolicy.writeMemory("ServiceVisitOutbox.kt", it)
                    else check(preferences.edit().putString("entries", it).commit()) { "Ziyaret cihazda saklanamadı." }
                }, { partition, ticketId ->
                    ServiceMediaOutbox.secure(context.applicationContext).hasPending(partition, ticketId)
                })
                created.also { secureInstance = it }
            }
        }

        suspend fun flush(
            store: ServiceVisitOutbox,
            baseURL: String,
            currentScope: MobileSessionScope?,
            api: KobiSalesApi = ApiProvider.api
        ) {
            // Returns silently when auto-send is off, whereas send throws in the same case.
            if (!MobileUsagePolicy.autoSend) return
            val scope = currentScope?.takeIf(MobileSessionScope::isValid) ?: return
            val partition = ServiceWorkOutbox.partition(baseURL, scope)
            // Entries that failure marked as not retryable, and paused entries, are skipped until
            // their flags change.
            store.list(partition).filter { it.autoRetryAllowed && !it.evidencePaused }.forEach { visit ->
                currentCoroutineContext().ensureActive()
                // The first failure records its message and ends the loop, so later entries wait.
                // Cancellation is rethrown so it is not stored as a failure.
                try { send(store, visit, scope, api) } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    store.failure(visit, failureMessage(error), ServiceWorkOutbox.mayRetryAutomatically(error))
                    return
                }
            }
        }

        suspend fun send(
            store: ServiceVisitOutbox,
            entry: PendingServiceVisit,
            currentScope: MobileSessionScope?,
            api: KobiSalesApi = ApiProvider.api
        ) = sending.withLock {
            if (!MobileUsagePolicy.autoSend) throw IOException("Offline modda kayıt cihazda saklandı. Veri gönder ile aktarabilirsiniz.")
            // Re-reads the queue after taking the lock, so an entry that another caller already
            // sent and removed, or one that is now paused, is not posted again.
            if (store.list(entry.partition).none { it.operationId == entry.operationId && !it.evidencePaused }) return@withLock
            // A departure waits until the ticket has no pending media, and throws MediaPending
            // otherwise.
            if (entry.visitId != null) store.requireMediaAccepted(entry.partition, entry.ticketId)
            val envelope = api.session()
            // Throws IllegalStateException unless the partition still matches the current base
            // URL, the server session and the current scope both equal the scope that queued the
            // entry, and the permission is granted.
            check(
                entry.partition == ServiceWorkOutbox.partition(ApiProvider.baseURL, entry.originScope) &&
                    envelope.scope == entry.originScope && currentScope == entry.originScope && "Service.Visits.ManageOwn" in envelope.permissions
            ) { "Ziyareti kaydeden hesap ve şubeyle giriş yapın." }
            if (entry.visitId != null) api.departServiceVisit(entry.ticketId, entry.visitId, entry.body())
            else {
                // An arrival that carries a field-day start first flushes the field-day queue.
                entry.fieldDayStartOperationId?.let { FieldDayStore.get().flush(ApiProvider.baseURL, entry.originScope) }
                api.arriveServiceVisit(entry.ticketId, entry.body())
            }
            // If this step throws, remove below is not reached, so the whole entry, visit post
            // included, is sent again on the next attempt.
            entry.completionOperationId?.let { operationId ->
                check("Service.Tickets.ChangeStatus" in envelope.permissions)
                api.serviceTicketStatus(entry.ticketId, mapOf("rowVersion" to entry.ticketRowVersion, "operationId" to operationId, "note" to "Müşteri onayı ve imza ile servis tamamlandı.", "status" to 4))
            }
            store.remove(entry)
        }

        /**
         * For example, an HttpException with code 409 gives the "changed" text, and a plain
         * IOException with no HTTP code falls to the else branch.
         */
        fun failureMessage(error: Throwable): String =
            if (error is MediaPending) checkNotNull(error.message)
            else when ((error as? HttpException)?.code()) {
                400 -> "Ziyaret kabul edilmedi. Fotoğrafı, açık ziyareti ve konum zamanını kontrol edin. Eski konum değiştirilmedi."
                404 -> "Ziyaret veya fiş bu hesapta erişilebilir değil."
                409 -> "Ziyaret değişmiş. Güncel ziyaret geçmişini kontrol edin."
                401, 403 -> "Oturum veya ziyaret yetkisi geçersiz. Asıl hesabınızla giriş yapın."
                else -> "Gönderim doğrulanamadı. Ziyaret cihazda saklandı; aynı kayıt yeniden gönderilecek."
            }
    }

    private val gson = Gson()

    fun requireMediaAccepted(partition: String, ticket: Long) =
        if (pendingMedia(partition, ticket)) throw MediaPending() else Unit

    // An absent value yields an empty list; JSON that parses to null throws instead.
    @Synchronized private fun all(): List<PendingServiceVisit> = read()?.let {
        checkNotNull(gson.fromJson<List<PendingServiceVisit>>(it, object : TypeToken<List<PendingServiceVisit>>() {}.type)) { "Bekleyen ziyaretler okunamadı." }
    } ?: emptyList()

    // list hides entries with an evidence resolution; history keeps them.
    @Synchronized fun list(partition: String) = all().filter { it.partition == partition && it.evidenceResolution == null }
    @Synchronized fun history(partition: String) = all().filter { it.partition == partition }

    // A null resolution keeps the previous one, so it cannot be cleared here, while paused is
    // always overwritten.
    @Synchronized fun evidence(entry: PendingServiceVisit, paused: Boolean = false, resolution: String? = null) {
        write(gson.toJson(all().map { if (it.partition == entry.partition && it.operationId == entry.operationId) {
            it.copy(evidencePaused = paused, evidenceResolution = resolution ?: it.evidenceResolution)
        } else it }))
        revision.value += 1
    }

    @Synchronized fun enqueue(
        baseURL: String,
        scope: MobileSessionScope,
        ticketId: Long,
        visitId: Long?,
        rowVersion: String?,
        note: String,
        location: JsonObject,
        fieldDayStartOperationId: String? = null,
        completionOperationId: String? = null,
        ticketRowVersion: String? = null
    ): PendingServiceVisit {
        // The note is trimmed before its length is checked, so it must hold 1 to 2000
        // non-blank-edge characters.
        require(scope.isValid() && ticketId > 0); require(note.trim().length in 1..2000)
        if (visitId != null) require(visitId > 0 && !rowVersion.isNullOrBlank())
        val partition = ServiceWorkOutbox.partition(baseURL, scope)
        if (visitId != null) requireMediaAccepted(partition, ticketId)
        if (completionOperationId != null) require(visitId != null && !ticketRowVersion.isNullOrBlank())
        // The location must carry capturedAtUtc. It is accepted from 300 seconds before now to 30
        // seconds after: captured 4 minutes ago passes, 6 minutes ago fails.
        val capturedAt = ServiceLocationTimestamp.parse(location["capturedAtUtc"].asString)
        val now = Instant.now()
        require(!capturedAt.isBefore(now.minusSeconds(300)) && !capturedAt.isAfter(now.plusSeconds(30)))
        val existing = all()
        // Only one unresolved entry per partition is allowed. Resolved entries from every
        // partition still count toward the limit of 50.
        require(existing.none { it.partition == partition && it.evidenceResolution == null }) { "Gönderim bekleyen ziyareti önce kontrol edin." }
        require(existing.size < 50) { "Bekleyen ziyaret sınırına ulaşıldı." }
        // Each entry gets a fresh random operationId, which remove, failure and evidence use as
        // its key. The location is deep-copied, so later edits by the caller do not change the
        // queued entry.
        val entry = PendingServiceVisit(partition, ticketId, visitId, rowVersion, UUID.randomUUID().toString(), note.trim(), location.deepCopy(), scope, System.currentTimeMillis(), now.toString(), fieldDayStartOperationId, completionOperationId = completionOperationId, ticketRowVersion = ticketRowVersion)
        write(gson.toJson(existing + entry)); revision.value += 1; return entry
    }

    @Synchronized fun remove(entry: PendingServiceVisit) {
        write(gson.toJson(all().filterNot { it.partition == entry.partition && it.operationId == entry.operationId }))
        revision.value += 1
    }

    // With retry false, flush skips the entry until a later failure call sets the flag back.
    @Synchronized fun failure(entry: PendingServiceVisit, message: String, retry: Boolean) {
        write(gson.toJson(all().map { if (it.partition == entry.partition && it.operationId == entry.operationId) it.copy(message = message, autoRetryAllowed = retry) else it }))
        revision.value += 1
    }
}
