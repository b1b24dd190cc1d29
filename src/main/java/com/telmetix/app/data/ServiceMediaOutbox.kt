/*
 * Queues service-completion media command bodies (photos or signatures) per partition. It keeps an
 * index list of PendingServiceMedia as JSON through read and write, and seals each body into an
 * AES-GCM file under root, bound by AAD to partition, ticket, operation and signature flag. When
 * MobileUsagePolicy.online is set, index and bodies live in MobileUsagePolicy memory, and no files
 * or recovery markers are written. Offline, enqueue writes the sealed body, then a pending
 * recovery marker, then the index; recoverable and recover rebuild index entries from pending
 * markers the index lacks. The companion's send and flush upload entries one at a time under a
 * mutex, and revision is bumped after each index write.
 */
package com.telmetix.app.data

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Encrypted, no-backup storage for service completion media and recovery metadata.
class ServiceMediaOutbox internal constructor(
    private val root: File,
    private val read: () -> String?,
    private val write: (String) -> Unit,
    private val seal: (ByteArray, ByteArray) -> ByteArray,
    private val open: (ByteArray, ByteArray) -> ByteArray
) {
    /**
     * Sealed into each .recovery marker. Pending true means the entry should still be queued;
     * false marks it removed or resolved, so recoverable skips it.
     */
    private data class Recovery(
        val entry: PendingServiceMedia,
        val pending: Boolean
    )
    /**
     * Parsed index. Damaged holds the raw text when an index is stored but does not parse to a
     * list, so recover can back it up before overwriting it.
     */
    private data class RecoveryIndex(
        val entries: List<PendingServiceMedia>,
        val damaged: String?
    )
    private val gson = Gson()

    /**
     * Returns empty when nothing is stored. A stored JSON null raises error, and malformed JSON
     * propagates Gson's exception rather than being reported as damaged the way recoveryIndex
     * does.
     */
    @Synchronized
    private fun all(): List<PendingServiceMedia> = read()?.let {
        gson.fromJson<List<PendingServiceMedia>>(it, object : TypeToken<List<PendingServiceMedia>>() {}.type)
            ?: error("Bekleyen dosyalar okunamadı.")
    } ?: emptyList()

    /**
     * Keeps only entries without an evidenceResolution; history returns resolved ones too.
     */
    @Synchronized
    fun list(partition: String): List<PendingServiceMedia> = all().filter {
        it.partition == partition && it.evidenceResolution == null
    }
    private fun file(entry: PendingServiceMedia): File {
        // Comparing against the UUID round trip rejects any id not in canonical lowercase UUID
        // text, for example an uppercase id. The canonical parent check keeps the path directly
        // inside root.
        require(UUID.fromString(entry.operationId).toString() == entry.operationId)
        val resolved = File(root, "${entry.operationId}.enc")
        check(resolved.canonicalFile.parentFile == root.canonicalFile)
        return resolved
    }

    private fun recoveryFile(operation: String): File {
        require(UUID.fromString(operation).toString() == operation)
        val resolved = File(root, "$operation.recovery")
        check(resolved.canonicalFile.parentFile == root.canonicalFile)
        return resolved
    }
    /**
     * Binds a marker to its operation id, so a marker copied under another id's filename fails GCM
     * authentication in recoverable.
     */
    private fun recoveryAAD(operation: String) =
        "service-media-recovery-v1|$operation".toByteArray(Charsets.UTF_8)

    /**
     * Writes to a .tmp file, syncs it to disk, then renames it over the marker, so a reader sees
     * either the old marker or the new one. After a successful rename the finally delete finds
     * nothing to remove. Nothing is written in online mode.
     */
    private fun saveRecovery(entry: PendingServiceMedia, pending: Boolean) {
        if (MobileUsagePolicy.online) return
        val destination = recoveryFile(entry.operationId)
        val temporary = File(root, "${entry.operationId}.recovery.tmp")
        val encrypted = seal(
            gson.toJson(Recovery(entry, pending)).toByteArray(),
            recoveryAAD(entry.operationId)
        )
        try {
            FileOutputStream(temporary).use { stream ->
                stream.write(encrypted)
                stream.fd.sync()
            }
            check(temporary.renameTo(destination))
        } finally {
            temporary.delete()
        }
    }

    /**
     * Unlike all, a stored JSON null or a parse failure yields an empty list with the raw text as
     * damaged instead of throwing.
     */
    private fun recoveryIndex(): RecoveryIndex {
        val raw = read() ?: return RecoveryIndex(emptyList(), null)
        return try {
            RecoveryIndex(
                gson.fromJson<List<PendingServiceMedia>>(
                    raw,
                    object : TypeToken<List<PendingServiceMedia>>() {}.type
                ) ?: return RecoveryIndex(emptyList(), raw),
                null
            )
        } catch (_: JsonParseException) {
            RecoveryIndex(emptyList(), raw)
        }
    }

    /**
     * Keeps an encrypted copy of an unparseable index under a fresh random id before recover
     * replaces it. The 28 extra bytes match seal's 12-byte IV plus the 128-bit tag that open
     * expects.
     */
    private fun preserveDamagedIndex(raw: String) {
        val bytes = raw.toByteArray(Charsets.UTF_8)
        require(bytes.size <= 350_000)
        // The backup must fit, together with everything already in root, within 30 MiB; otherwise
        // require throws and recover writes nothing.
        require((root.listFiles().orEmpty().sumOf { it.length() } + bytes.size + 28) <= 30L * 1024 * 1024)
        val operation = UUID.randomUUID().toString()
        val destination = File(root, "index-$operation.backup")
        val temporary = File(root, "index-$operation.tmp")
        check(destination.canonicalFile.parentFile == root.canonicalFile)
        check(temporary.canonicalFile.parentFile == root.canonicalFile)
        check(!destination.exists() && !temporary.exists())
        val encrypted = seal(
            bytes,
            "service-media-index-backup-v1|$operation".toByteArray(Charsets.UTF_8)
        )
        try {
            FileOutputStream(temporary).use { stream ->
                stream.write(encrypted)
                stream.fd.sync()
            }
            check(temporary.renameTo(destination))
        } finally {
            temporary.delete()
        }
    }

    /**
     * Scans root for .recovery markers. It keeps those whose decrypted Recovery is pending, names
     * the same operation as the filename, is absent from the index, and matches the partition and
     * the ticket (a null ticket matches any). Each candidate's body must also decrypt and carry
     * the same operationId and originScope. Any exception drops that marker silently. Copies come
     * back with autoRetryAllowed false, so flush never sends them automatically. Returns empty in
     * online mode.
     */
    @Synchronized
    fun recoverable(partition: String, ticket: Long? = null): List<PendingServiceMedia> {
        if (MobileUsagePolicy.online) return emptyList()
        val indexed = recoveryIndex().entries.map { it.operationId }.toSet()
        return root.listFiles()
            .orEmpty()
            .filter { it.name.endsWith(".recovery") }
            .mapNotNull { marker ->
                try {
                    // 28 bytes is the smallest sealed size (IV plus tag), and the upper bound
                    // limits how much is read into memory.
                    require(marker.length() in 28L..65_536L)
                    val operation = marker.name.removeSuffix(".recovery")
                    // The filename must itself be a canonical UUID that resolves back to this
                    // marker.
                    check(recoveryFile(operation).canonicalFile == marker.canonicalFile)
                    val recovered = gson.fromJson(
                        String(
                            open(marker.readBytes(), recoveryAAD(operation)),
                            Charsets.UTF_8
                        ),
                        Recovery::class.java
                    )
                    val entry = recovered.entry
                    if (
                        !recovered.pending ||
                        entry.operationId != operation ||
                        entry.operationId in indexed ||
                        entry.partition != partition ||
                        (ticket != null && entry.ticketId != ticket)
                    ) {
                        return@mapNotNull null
                    }
                    val business = body(entry)
                    check(business.get("operationId").asString == entry.operationId)
                    check(
                        gson.fromJson(
                            business.get("originScope"),
                            MobileSessionScope::class.java
                        ) == entry.originScope
                    )
                    entry.copy(
                        message = "Dosya kurtarıldı. Göndermeden önce fiş geçmişini kontrol edin.",
                        autoRetryAllowed = false
                    )
                } catch (_: Exception) {
                    null
                }
            }
    }

    /**
     * Appends recovered entries to the index only when exactly one candidate exists, the ticket
     * has no unresolved indexed entry, and fewer than 20 unresolved entries exist in total.
     * Otherwise require throws and the index is left untouched. For example, two pending markers
     * for the same ticket make it throw. Returns 0 when nothing is recoverable.
     */
    @Synchronized
    fun recover(partition: String, ticket: Long): Int {
        val parsed = recoveryIndex()
        val current = parsed.entries
        val recovered = recoverable(partition, ticket)
        if (recovered.isEmpty()) return 0
        require(current.none { it.partition == partition && it.ticketId == ticket && it.evidenceResolution == null }) {
            "Kurtarılacak dosyalar inceleme gerektiriyor; mevcut kayıtlar korunuyor."
        }
        require(recovered.size == 1 && currentCommands(current) < 20) {
            "Kurtarılacak dosyalar inceleme gerektiriyor; mevcut kayıtlar korunuyor."
        }
        val damaged = parsed.damaged
        // With a damaged index, current is empty, so the write below would keep only the recovered
        // entries; the raw text is backed up first.
        if (damaged != null) preserveDamagedIndex(damaged)
        write(gson.toJson(current + recovered))
        revision.value++
        return recovered.size
    }
    /**
     * Also counts markers that survive on disk but are missing from the index, so the ticket is
     * not treated as free while its body still exists.
     */
    @Synchronized
    fun hasPending(partition: String, ticket: Long): Boolean =
        list(partition).any { it.ticketId == ticket } ||
            recoverable(partition, ticket).isNotEmpty()
    /**
     * Changing partition, ticket, operation or signature flag in a stored index entry makes open
     * fail for its body file.
     */
    private fun aad(entry: PendingServiceMedia) = "${entry.partition}|${entry.ticketId}|${entry.operationId}|${entry.signature}".toByteArray()
    /**
     * Lowercase hex SHA-256 of the plaintext; it is stored as digest and checked again in body.
     */
    private fun hash(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Synchronized
    fun history(partition: String): List<PendingServiceMedia> = all().filter { it.partition == partition }

    /**
     * Sets evidencePaused on the matching entry. A non-null resolution also records itself, which
     * hides the entry from list and from the ticket and count limits. It first writes a
     * non-pending marker so recoverable will not restore the entry. A null resolution keeps any
     * earlier one.
     */
    @Synchronized
    fun evidence(entry: PendingServiceMedia, paused: Boolean = false, resolution: String? = null) {
        if (resolution != null) saveRecovery(entry.copy(evidencePaused = paused, evidenceResolution = resolution), false)
        write(gson.toJson(all().map {
            if (it.partition == entry.partition && it.operationId == entry.operationId)
                it.copy(evidencePaused = paused, evidenceResolution = resolution ?: it.evidenceResolution)
            else it
        }))
        revision.value++
    }

    /**
     * Idempotent per operation id. An existing entry in the same partition is returned unchanged
     * if its stored body canonically equals the new command plus operationId and originScope;
     * otherwise check throws. A new entry needs no unresolved entry for the ticket and fewer than
     * 20 unresolved entries overall.
     */
    @Synchronized
    fun enqueue(
        baseURL: String,
        scope: MobileSessionScope,
        ticket: Long,
        signature: Boolean,
        command: Map<String, Any?>,
        operation: String = UUID.randomUUID().toString()
    ): PendingServiceMedia {
        require(scope.isValid() && ticket > 0)
        val partition = ServiceWorkOutbox.partition(baseURL, scope)
        val current = all()
        current.firstOrNull { it.partition == partition && it.operationId == operation }?.let {
            val expectedBody = gson.toJsonTree(command + mapOf("operationId" to operation, "originScope" to scope))
            check(canonicalBusinessJson(body(it)) == canonicalBusinessJson(expectedBody)) {
                "Aynı işlem kimliği farklı kanıtla kullanılamaz."
            }
            return it
        }
        require(current.none { it.partition == partition && it.ticketId == ticket && it.evidenceResolution == null }) {
            "Bu fişte bekleyen bir dosya var."
        }
        require(currentCommands(current) < 20) { "Bekleyen dosya sınırına ulaşıldı." }
        // Throws for a non-UUID operation before anything is written.
        UUID.fromString(operation)
        current.firstOrNull { it.partition == partition && it.operationId == operation }?.let {
            val expectedBody = gson.toJsonTree(command + mapOf("operationId" to operation, "originScope" to scope))
            check(canonicalBusinessJson(body(it)) == canonicalBusinessJson(expectedBody)) {
                "Aynı işlem kimliği farklı kanıtla kullanılamaz."
            }
            return it
        }
        require(command["rowVersion"] is String && (command["rowVersion"] as String).isNotBlank())
        val bytes = gson.toJson(command + mapOf("operationId" to operation, "originScope" to scope)).toByteArray()
        // The serialized body may be up to 256 KiB for a signature and up to 8 MiB for a photo;
        // empty is rejected.
        require(bytes.size in 1..(if (signature) 256 * 1024 else 8 * 1024 * 1024))
        // Online: the body is kept in memory under media:<id>, and no file or marker is written.
        if (MobileUsagePolicy.online) {
            val entry = PendingServiceMedia(
                partition, ticket, operation, signature, scope, bytes.size, hash(bytes), System.currentTimeMillis()
            ).also {
                MobileUsagePolicy.writeMemory("media:${it.operationId}", String(bytes))
            }
            write(gson.toJson(current + entry))
            revision.value++
            return entry
        }
        check(root.isDirectory || root.mkdirs()) { "Güvenli dosya alanı açılamadı." }
        // An unreadable directory counts as full.
        require(
            (root.listFiles()?.sumOf { it.length() }?.plus(bytes.size + 65_564) ?: Long.MAX_VALUE) <= 30L * 1024 * 1024
        ) { "Bekleyen dosya alanı doldu. Önce mevcut dosyaları gönderin." }
        val entry = PendingServiceMedia(
            partition, ticket, operation, signature, scope, bytes.size, hash(bytes), System.currentTimeMillis()
        )
        val destination = file(entry)
        val temporary = File(root, "${entry.operationId}.tmp")
        // Neither file may already exist, so an earlier write is never overwritten.
        check(!destination.exists() && !temporary.exists())
        // Once the pending marker is saved, files are kept even if the index write fails, so
        // recoverable can restore the entry later. Before that point, a failure deletes everything
        // written.
        var durable = false
        try {
            val encrypted = seal(bytes, aad(entry))
            FileOutputStream(temporary).use { stream ->
                stream.write(encrypted)
                stream.fd.sync()
            }
            check(temporary.renameTo(destination)) { "Dosya cihazda saklanamadı." }
            saveRecovery(entry, true)
            durable = true
            write(gson.toJson(current + entry))
            revision.value++
            return entry
        } catch (exception: Exception) {
            temporary.delete()
            if (!durable) {
                destination.delete()
                recoveryFile(entry.operationId).delete()
            }
            throw exception
        }
    }

    /**
     * Counts unresolved entries across every partition, not just one.
     */
    private fun currentCommands(entries: List<PendingServiceMedia>) =
        entries.count { it.evidenceResolution == null }
    /**
     * Online, reads the body back from memory. Offline, decrypts the file with the entry's AAD and
     * verifies that its size and digest match the index entry, so a swapped or truncated file
     * throws instead of being uploaded.
     */
    @Synchronized
    fun body(entry: PendingServiceMedia): JsonObject {
        if (MobileUsagePolicy.online) {
            val raw = MobileUsagePolicy.readMemory("media:${entry.operationId}")
                ?: error("Required value was null.")
            return JsonParser.parseString(raw).asJsonObject
        }
        val resolved = file(entry)
        require(entry.bytes in 1..(8 * 1024 * 1024) && resolved.length() <= 8_388_700L)
        val bytes = open(resolved.readBytes(), aad(entry))
        check(bytes.size == entry.bytes && hash(bytes) == entry.digest) { "Bekleyen dosya bütünlüğü doğrulanamadı." }
        return JsonParser.parseString(String(bytes)).asJsonObject
    }

    /**
     * Offline order: the non-pending marker first, then the index rewrite, then the file deletes.
     * If the process stops between these steps, the marker left behind is ignored by recoverable
     * because pending is false.
     */
    @Synchronized
    fun remove(entry: PendingServiceMedia) {
        if (MobileUsagePolicy.online) {
            write(gson.toJson(all().filterNot {
                it.partition == entry.partition && it.operationId == entry.operationId
            }))
            MobileUsagePolicy.removeMemory("media:${entry.operationId}")
            revision.value++
            return
        }
        saveRecovery(entry, false)
        write(gson.toJson(all().filterNot {
            it.partition == entry.partition && it.operationId == entry.operationId
        }))
        revision.value++
        file(entry).delete()
        recoveryFile(entry.operationId).delete()
    }

    /**
     * Stores the message shown to the user and whether flush may retry the entry automatically.
     */
    @Synchronized
    fun failure(entry: PendingServiceMedia, message: String, retry: Boolean) {
        write(gson.toJson(all().map {
            if (it.partition == entry.partition && it.operationId == entry.operationId)
                it.copy(message = message, autoRetryAllowed = retry)
            else it
        }))
        revision.value++
    }

    companion object {
        /**
         * Shared by all instances; observers can reload when it changes after any index write.
         */
        val revision = MutableStateFlow(0L)
        /**
         * Serializes every send call, including those started by separate flush calls.
         */
        private val sending = Mutex()
        @Volatile private var instance: ServiceMediaOutbox? = null
        /**
         * Returns one instance per process. The first call creates the encrypted preferences,
         * which sets up the keystore alias, and then loads that same alias from the Android
         * keystore to seal body and marker files directly.
         */
        @Synchronized
        fun secure(context: Context): ServiceMediaOutbox {
            instance?.let { return it }
            val masterKey = MasterKey.Builder(
                context.applicationContext,
                "kobisales_service_media_master"
            ).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            val preferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_service_media_outbox",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            val key = keyStore.getKey("kobisales_service_media_master", null) as SecretKey
            return ServiceMediaOutbox(
                root = File(context.noBackupFilesDir, "service-media-v1"),
                read = {
                    if (MobileUsagePolicy.online) {
                        MobileUsagePolicy.readMemory("ServiceMediaOutbox.kt")
                    } else preferences.getString("entries", null)
                },
                write = {
                    if (MobileUsagePolicy.online) {
                        MobileUsagePolicy.writeMemory("ServiceMediaOutbox.kt", it)
                    } else check(preferences.edit().putString("entries", it).commit()) {
                        "Dosya kuyruğu saklanamadı."
                    }
                },
                seal = { bytes, aad ->
                    Cipher.getInstance("AES/GCM/NoPadding").run {
                        // Initialized without parameters, the cipher generates a fresh IV, which
                        // is prepended to the ciphertext and tag.
                        init(Cipher.ENCRYPT_MODE, key)
                        updateAAD(aad)
                        iv + doFinal(bytes)
                    }
                },
                open = { encrypted, aad ->
                    require(encrypted.size >= 28)
                    Cipher.getInstance("AES/GCM/NoPadding").run {
                        // The first 12 bytes are the IV; the rest is ciphertext followed by the
                        // 128-bit tag.
                        init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, encrypted.copyOfRange(0, 12)))
                        updateAAD(aad)
                        doFinal(encrypted.copyOfRange(12, encrypted.size))
                    }
                }
            ).also { instance = it }
        }
        /**
         * Throws IOException when autoSend is off. Otherwise it uploads only if the entry is still
         * listed and not paused, so a second send of an entry already removed does nothing. The
         * server session scope and the caller's scope must both equal the entry's originScope, and
         * the session must hold the status permission. The body is read on the IO dispatcher,
         * posted to the signature or photo endpoint, then removed.
         */
        suspend fun send(
            store: ServiceMediaOutbox,
            entry: PendingServiceMedia,
            currentScope: MobileSessionScope,
            api: KobiSalesApi = ApiProvider.api
        ): Unit = sending.withLock {
            if (!MobileUsagePolicy.autoSend) {
                throw IOException("Offline modda kayıt cihazda saklandı. Veri gönder ile aktarabilirsiniz.")
            }
            if (store.list(entry.partition).any {
                it.operationId == entry.operationId && !it.evidencePaused
            }) {
                val current = api.session()
                check(
                    current.scope == entry.originScope && currentScope == entry.originScope &&
                        current.permissions.contains("Service.Tickets.ChangeStatus")
                ) { "Dosyayı kaydeden hesapla giriş yapın." }
                val body = withContext(Dispatchers.IO) { store.body(entry) }
                if (entry.signature) api.sendQueuedServiceSignature(entry.ticketId, body)
                else api.sendQueuedServicePhoto(entry.ticketId, body)
                store.remove(entry)
            }
        }
        /**
         * Sends at most two entries from the partition that allow auto-retry and are not paused,
         * in index order. The first failure is recorded through failure and ends the pass.
         * CancellationException is rethrown so cancelling the coroutine is not recorded as a send
         * failure.
         */
        suspend fun flush(
            store: ServiceMediaOutbox,
            baseURL: String,
            scope: MobileSessionScope?,
            api: KobiSalesApi = ApiProvider.api
        ) {
            if (!MobileUsagePolicy.autoSend) return
            if (scope == null || !scope.isValid()) return
            val partition = ServiceWorkOutbox.partition(baseURL, scope)
            for (entry in store.list(partition).filter {
                it.autoRetryAllowed && !it.evidencePaused
            }.take(2)) try {
                send(store, entry, scope, api)
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                store.failure(
                    entry,
                    ServiceWorkOutbox.failureMessage(exception),
                    ServiceWorkOutbox.mayRetryAutomatically(exception)
                )
                return
            }
        }
    }
}
