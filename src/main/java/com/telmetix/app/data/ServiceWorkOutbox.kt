/*
 * Keeps pending service-ticket work notes as one JSON list behind injected read and write
 * functions, separated by a partition string, and posts them to the server. enqueue validates and
 * appends entries; list and history filter by partition; evidence, failure and remove rewrite the
 * whole list, and each of these mutations bumps the shared revision counter. The companion derives
 * partition keys from base URL and session scope, optionally redirected to a continuation
 * partition held in plain shared preferences that initializeContinuations must set first. flush
 * passes up to three eligible entries to send, which runs under one shared mutex, rechecks the
 * entry and session, posts the work, then removes the entry.
 */
package com.telmetix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/** Service work queue isolated by server, tenant, branch and user. */
class ServiceWorkOutbox(private val read: () -> String?, private val write: (String) -> Unit) {
    private val gson = Gson()

    /**
     * A null read means an empty store, but stored text that parses to null throws instead of
     * silently dropping entries.
     */
    @Synchronized private fun all(): List<PendingServiceWork> = read()?.let {
        gson.fromJson<List<PendingServiceWork>>(it, object : TypeToken<List<PendingServiceWork>>() {}.type)
            ?: error("Bekleyen kayıtlar okunamadı.")
    } ?: emptyList()

    /**
     * Only unresolved entries (no evidenceResolution) are pending; history also returns resolved
     * ones.
     */
    @Synchronized
    fun list(partition: String) = all().filter { it.partition == partition && it.evidenceResolution == null }

    @Synchronized fun history(partition: String) = all().filter { it.partition == partition }

    @Synchronized
    fun evidence(
        entry: PendingServiceWork,
        paused: Boolean = false,
        resolution: String? = null,
    ) {
        // Entries are matched by partition plus operationId. A null resolution keeps the existing
        // one, so this call cannot clear a resolution, while paused is always overwritten and
        // defaults to false.
        write(gson.toJson(all().map {
            if (it.partition == entry.partition && it.operationId == entry.operationId)
                it.copy(
                    evidencePaused = paused,
                    evidenceResolution = resolution ?: it.evidenceResolution,
                )
            else it
        }))
        // revision lives in the companion, so every instance bumps the same counter.
        revision.value += 1
    }

    @Synchronized
    fun enqueue(
        partition: String,
        ticketId: Long,
        rowVersion: String,
        note: String,
        scope: MobileSessionScope,
    ): PendingServiceWork {
        // Failed preconditions throw IllegalArgumentException before anything is written.
        require(scope.isValid() && ticketId > 0 && rowVersion.isNotBlank())
        // Length is checked on the trimmed note, and the trimmed text is what gets stored.
        require(note.trim().length in 1..2000)
        val current = all()
        // At most one unresolved entry per ticket per partition; resolved entries do not block a
        // new one.
        require(current.none {
            it.partition == partition && it.ticketId == ticketId && it.evidenceResolution == null
        }) {
            "Bu fişte gönderim bekleyen bir iş kaydı var."
        }
        // The cap counts every stored entry across all partitions, resolved ones included, so 50
        // entries anywhere block a new enqueue.
        require(current.size < 50) {
            "En fazla 50 bekleyen kayıt saklanabilir. Önce mevcut kayıtları gönderin."
        }
        val entry = PendingServiceWork(
            partition = partition,
            ticketId = ticketId,
            rowVersion = rowVersion,
            operationId = UUID.randomUUID().toString(),
            note = note.trim(),
            originScope = scope,
            createdAt = System.currentTimeMillis()
        )
        // The whole list is rewritten; @Synchronized keeps this read-modify-write from
        // interleaving with other calls on the same instance.
        write(gson.toJson(current + entry))
        revision.value += 1
        return entry
    }

    @Synchronized
    fun remove(entry: PendingServiceWork) {
        write(gson.toJson(all().filterNot {
            it.partition == entry.partition && it.operationId == entry.operationId
        }))
        revision.value += 1
    }

    @Synchronized
    fun failure(
        entry: PendingServiceWork,
        message: String,
        autoRetryAllowed: Boolean = true,
    ) {
        write(gson.toJson(all().map {
            if (it.partition == entry.partition && it.operationId == entry.operationId)
                it.copy(message = message, autoRetryAllowed = autoRetryAllowed)
            else it
        }))
        revision.value += 1
    }

    companion object {
        /** Incremented after each mutation of the stored entries. */
        val revision = MutableStateFlow(0L)
        /**
         * Shared by all instances, so only one send runs at a time.
         */
        private val sending = Mutex()
        /**
         * Until initializeContinuations runs this is null: partition falls back to the plain
         * session key, hasPreservedRecords returns false and preserveAndContinue fails its check.
         */
        private var continuationPreferences: SharedPreferences? = null
        fun initializeContinuations(context: Context) {
            continuationPreferences = context.applicationContext.getSharedPreferences(
                "service-continuation-partitions", Context.MODE_PRIVATE
            )
        }
        /**
         * The current partition is archived, then the active key points to a fresh continuation
         * partition, so new work goes there while older entries stay stored under the old key.
         * With no active key yet, the session key itself is archived; a second call archives the
         * earlier continuation string. A false commit throws IllegalStateException.
         */
        @Synchronized
        fun preserveAndContinue(baseURL: String, scope: MobileSessionScope) {
            val preferences = checkNotNull(continuationPreferences)
            val session = "${baseURL}|${scope.tenantId}|${scope.branchId}|${scope.userId.lowercase()}"
            val activeKey = "active|$session"
            val archiveKey = "archived|$session"
            val previous = preferences.getStringSet(archiveKey, emptySet()).orEmpty()
            check(preferences.edit()
                .putStringSet(archiveKey, previous + partition(baseURL, scope))
                .putString(activeKey, "${session}|continuation|${UUID.randomUUID()}")
                .commit()) { "Bekleyen kayıtlar ayrılamadı; cihaz verileri korundu." }
        }

        fun hasPreservedRecords(baseURL: String, scope: MobileSessionScope): Boolean =
            continuationPreferences
                ?.getStringSet(
                    "archived|${baseURL}|${scope.tenantId}|${scope.branchId}|${scope.userId.lowercase()}",
                    emptySet()
                )
                ?.isNotEmpty() == true

        /** Returns the active continuation partition for the account session, or the session key itself. */
        fun partition(baseURL: String, scope: MobileSessionScope): String {
            require(scope.isValid())
            val accountSession = "${baseURL}|${scope.tenantId}|${scope.branchId}|${scope.userId.lowercase()}"
            return continuationPreferences
                ?.getString("active|$accountSession", null) ?: accountSession
        }

        fun secure(context: Context): ServiceWorkOutbox {
            val preferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_service_work_outbox",
                MasterKey.Builder(context.applicationContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
            // Whether memory or encrypted preferences are used is decided on each read and write
            // from MobileUsagePolicy.online at that moment.
            return ServiceWorkOutbox(
                read = {
                    if (MobileUsagePolicy.online)
                        MobileUsagePolicy.readMemory("ServiceWorkOutbox.kt")
                    else preferences.getString("entries", null)
                },
                write = { value ->
                    if (MobileUsagePolicy.online)
                        MobileUsagePolicy.writeMemory("ServiceWorkOutbox.kt", value)
                    else check(preferences.edit().putString("entries", value).commit()) {
                        "Bekleyen kayıt cihazda saklanamadı."
                    }
                },
            )
        }

        suspend fun flush(
            store: ServiceWorkOutbox,
            baseURL: String,
            currentScope: MobileSessionScope?,
            api: KobiSalesApi = ApiProvider.api,
        ): Int {
            if (!MobileUsagePolicy.autoSend) return 0
            // Returns 0 without touching entries when automatic sending is off or the scope is
            // missing or invalid.
            val scope = currentScope?.takeIf { it.isValid() } ?: return 0
            var sent = 0
            // Entries whose autoRetryAllowed is null still qualify; the limit of three applies
            // after filtering.
            for (entry in store.list(partition(baseURL, scope))
                .filter { it.autoRetryAllowed != false && !it.evidencePaused }.take(3)) {
                coroutineContext.ensureActive()
                try {
                    send(store, entry, api, scope)
                    sent++
                } catch (error: Exception) {
                    // Cancellation is rethrown so it is never recorded as a send failure.
                    if (error is CancellationException) throw error
                    // A non-retryable failure stores autoRetryAllowed false, so later passes skip
                    // that entry, and the loop moves on to the next one.
                    val automatic = mayRetryAutomatically(error)
                    store.failure(entry, failureMessage(error), automatic)
                    // A retryable failure stops this pass; the entry is retried later.
                    if (automatic) return sent
                }
            }
            return sent
        }

        suspend fun send(
            store: ServiceWorkOutbox,
            entry: PendingServiceWork,
            api: KobiSalesApi = ApiProvider.api,
            currentScope: MobileSessionScope? = ApiProvider.currentScope,
        ) = sending.withLock {
            // Another send may have removed or paused the entry while this one waited on the
            // mutex; then nothing is posted.
            if (store.list(entry.partition)
                    .none { it.operationId == entry.operationId && !it.evidencePaused }) return@withLock
            val session = api.session()
            // Entries in an archived partition fail the first comparison after
            // preserveAndContinue. The check throws IllegalStateException, which flush treats as
            // not retryable and reports with the generic message.
            check(entry.partition == partition(ApiProvider.baseURL, entry.originScope) &&
                session.scope == entry.originScope && currentScope == entry.originScope &&
                session.permissions.contains("Service.Tickets.ChangeStatus")) {
                "Asıl hesabınızla giriş yapın ve yetkilerinizi kontrol edin."
            }
            api.recordServiceWork(entry.ticketId, entry.body())
            // Removal happens only after the post returns, so a failed post leaves the entry
            // stored.
            store.remove(entry)
        }

        /**
         * For example, a 409 gets the conflict message and, since mayRetryAutomatically returns
         * false for it, is not sent again automatically.
         */
        fun failureMessage(error: Throwable): String = when ((error as? HttpException)?.code()) {
            409 -> "Fiş değişmiş. Kaydı ve güncel fişi inceleyin; kayıt otomatik olarak değiştirilmez."
            400 -> "Kayıt kabul edilmedi. Güncel fişi ve hesabınızı kontrol edin."
            401, 403 -> "Oturum veya yetki geçersiz. Asıl hesabınızla yeniden giriş yapın."
            404 -> "Fiş bu hesapta erişilebilir değil. Yöneticiyle kontrol edin."
            else -> "Gönderim doğrulanamadı. Kayıt cihazda saklandı; bağlantıyı kontrol edip yeniden gönderin."
        }

        /**
         * Network I/O errors, 408, 429 and any 5xx are retried on a later pass; other 4xx codes
         * and all other exceptions are not.
         */
        fun mayRetryAutomatically(error: Throwable): Boolean = when (error) {
            is IOException -> true
            is HttpException -> error.code() == 408 || error.code() == 429 || error.code() >= 500
            else -> false
        }
    }
}
