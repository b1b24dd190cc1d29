/*
 * Keeps an offline business package and a per-partition command journal in step with the server.
 * All transfers run under one mutex. prepare downloads or reuses a package stamped with the sorted
 * permission list, and flush replays pending journal commands, sending each server reply to
 * accept, resolve or failure. review and decide handle commands the server flagged, and each
 * network call is bracketed by checks that base URL, scope and partition are unchanged, so a reply
 * for a switched session throws instead of being stored. businessViewPacket overlays commands the
 * server has not yet included onto a copy of the package entries.
 */
package com.telmetix.app.data

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.math.BigDecimal
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CancellationException

object OfflineBusiness {
    /**
     * Held by prepare, flush, review and decide, so only one of them talks to the server at a
     * time; journal, packet, recoverParts and canDeferIdleCheck do not take it.
     */
    private val transfer = Mutex()
    private val journals = mutableMapOf<Pair<FieldDayStore, String>, BusinessJournal>()

    @Synchronized
    fun journal(base: String, scope: MobileSessionScope, store: FieldDayStore = FieldDayStore.get()): BusinessJournal {
        val partition = ServiceWorkOutbox.partition(base, scope)
        return journals.getOrPut(store to partition) {
            BusinessJournal(
                { store.businessPartition(partition, "commands") },
                { store.businessPartition(partition, "commands", it) },
            )
        }
    }

    fun packet(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String> = ApiProvider.currentPermissions,
    ): JsonObject? = FieldDayStore.get().business(base, scope, "package")?.takeIf {
        // A package saved under other permissions counts as absent; the set {"b","a"} is compared
        // as the string "a,b".
        it.get("permissions")?.asString == permissions.sorted().joinToString(",")
    }

    internal fun canDeferIdleCheck(base: String, scope: MobileSessionScope, permissions: Set<String>): Boolean {
        val cached = packet(base, scope, permissions) ?: return false
        val expires = cached.get("expiresAtUtc")?.asString ?: return false
        // False when no matching package exists, when it has no expiresAtUtc, when that time has
        // passed, or when any journal command remains.
        return businessInstant(expires).isAfter(Instant.now()) && journal(base, scope).list().isEmpty()
    }

    suspend fun prepare(base: String, scope: MobileSessionScope, permissions: Set<String>, force: Boolean = false) {
        transfer.withLock {
            // Online-only mode returns before reading or writing the cache.
            if (MobileUsagePolicy.onlineOnly.value) return
            // Captured so a change of usage mode during the download can be detected before
            // saving.
            val usageRevision = MobileUsagePolicy.mode.value
            val partition = ServiceWorkOutbox.partition(base, scope)
            val cache = withContext(Dispatchers.IO) {
                packet(base, scope, permissions)?.let {
                    // Pair of revision and save time, or (null, null) when no matching package is
                    // cached.
                    it.get("revision")?.asString to it.get("savedAtUtc")?.asString
                } ?: (null to null)
            }
            // A package saved within the last ten seconds is reused unless a refresh is forced.
            if (!force && cache.second?.let { businessInstant(it).isAfter(Instant.now().minusSeconds(10)) } == true) return
            // Sending the known revision lets the server answer changed=false; a forced refresh
            // sends null to get a full package.
            val next = ApiProvider.api.offlineBusinessPackage(if (force) null else cache.first)
            // The call suspends, so the session may have switched meanwhile; a failed check throws
            // and nothing is saved.
            check(ServiceWorkOutbox.partition(base, scope) == partition && ApiProvider.currentScope == scope && ApiProvider.baseURL == base && ApiProvider.currentPermissions == permissions)
            if (next.get("changed")?.asBoolean == false) {
                // An "unchanged" answer is accepted only if it names the revision held locally;
                // otherwise this throws.
                check(cache.first != null && cache.first == next.get("revision")?.asString)
                return
            }
            // Only version 1 packages whose originScope deserializes equal to the current scope
            // are stored.
            check(next.get("version")?.asInt == 1 && Gson().fromJson(next.get("originScope"), MobileSessionScope::class.java) == scope)
            // Stamped here so packet() can later reject this package under a different permission
            // set.
            next.addProperty("permissions", permissions.sorted().joinToString(","))
            if (!next.has("includedOperations")) {
                // Without a server list, commands that already have a receipt count as included,
                // so businessViewPacket does not apply them twice.
                val included = journal(base, scope).list().filter { it.has("receipt") }
                next.add("includedOperations", Gson().toJsonTree(included.map { it.get("operationId").asString }))
            }
            withContext(Dispatchers.IO) {
                // Repeated on the IO context right before the write, so a session or mode change
                // during the download leaves the previous package in place.
                check(ServiceWorkOutbox.partition(base, scope) == partition && ApiProvider.currentScope == scope && ApiProvider.baseURL == base && ApiProvider.currentPermissions == permissions)
                check(MobileUsagePolicy.mode.value == usageRevision && !MobileUsagePolicy.onlineOnly.value) {
                    "Mobil kullanım tercihi değişti. Önceki paket korundu."
                }
                FieldDayStore.get().business(base, scope, "package", next)
            }
        }
    }

    /**
     * Re-enqueues every localParts entry of the stored offline visits as service-parts.create,
     * taking the operationId from the stored part and passing offlineTotal separately after
     * removing it from the command body.
     */
    fun recoverParts(base: String, scope: MobileSessionScope) {
        val journal = journal(base, scope)
        FieldDayStore.get().offlineVisits(base, scope).forEach { ticket ->
            ticket.getAsJsonArray("localParts")?.forEach {
                val command = it.asJsonObject.deepCopy().also { c -> c.remove("offlineTotal") }
                journal.enqueue(
                    scope, "service-parts.create", command, ticket.get("ticketId").asLong,
                    command.get("operationId").asString, it.asJsonObject.get("offlineTotal")?.asBigDecimal,
                )
            }
        }
    }

    suspend fun flush(base: String, scope: MobileSessionScope, manual: Boolean = false) {
        transfer.withLock {
            // An automatic flush does nothing while autoSend is off; a manual flush always runs.
            if (!manual && !MobileUsagePolicy.autoSend) return
            val partition = ServiceWorkOutbox.partition(base, scope)
            // Runs first so parts held only in offline visits are in the journal before pending()
            // is read.
            recoverParts(base, scope)
            val journal = journal(base, scope)
            for (command in journal.pending()) {
                // Commands marked for review are retried only by a manual flush.
                if (!manual && command.get("review")?.asBoolean == true) continue
                val operation = command.get("operationId").asString
                val wire = journal.wire(operation)
                // A command with no wire is skipped this pass; review treats the same null as an
                // error.
                if (wire == null) continue
                check(ServiceWorkOutbox.partition(base, scope) == partition && ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
                try {
                    val response = ApiProvider.api.sendOfflineBusiness(wire)
                    check(ServiceWorkOutbox.partition(base, scope) == partition && ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
                    // A reply carrying "resolution" goes to resolve; any other reply is recorded
                    // as accepted.
                    if (response.has("resolution")) journal.resolve(operation, response)
                    else journal.accept(operation, response)
                } catch (e: Exception) {
                    // Rethrown so coroutine cancellation is not recorded as a send failure.
                    if (e is CancellationException) throw e
                    val status = (e as? HttpException)?.code()
                    // Client-side statuses mark the command for review: a 409 records the review
                    // message and the loop goes on, while a 503 records the resend message and is
                    // then rethrown below.
                    val message = if (status in listOf(400, 403, 404, 409, 422)) {
                        "İşlem inceleme bekliyor. Stok, fiyat, KDV, kur, yetki veya kayıt değişmiş olabilir; özgün kayıt korundu."
                    } else "Gönderim bekliyor; bağlantı gelince aynı kayıt gönderilecek."
                    journal.failure(operation, message, status in listOf(400, 403, 404, 409, 422))
                    // Network errors, server errors and expired sessions stop the whole transfer.
                    if (status == null || status >= 500 || status == 401) throw e
                }
            }
            // Commands skipped for review or missing a wire still count as pending, so a manual
            // flush reports them by throwing.
            if (manual && journal.pending().isNotEmpty()) {
                error("Bazı stok / finans işlemleri inceleme veya bağlantı bekliyor; kayıtlar cihazda korundu.")
            }
        }
    }

    suspend fun review(base: String, scope: MobileSessionScope, operation: String): JsonObject {
        transfer.withLock {
            val partition = ServiceWorkOutbox.partition(base, scope)
            val journal = journal(base, scope)
            // The true argument asks for the wire in review form; a null wire stops the review
            // before any request.
            val command = journal.wire(operation, true) ?: error("Önce bağlı kaydın aktarılması gerekli.")
            val review = ApiProvider.api.reviewOfflineBusiness(command)
            check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope && ServiceWorkOutbox.partition(base, scope) == partition)
            // A resolution reply goes to resolve, a reply with an id is accepted, and anything
            // else leaves the command awaiting a choice.
            if (review.has("resolution")) journal.resolve(operation, review)
            else if (review.has("id")) journal.accept(operation, review)
            else journal.deciding(operation, null)
            // Bumping the shared revision signals observers of the store that journal data
            // changed.
            FieldDayStore.revision.value++
            return review
        }
    }

    suspend fun decide(
        base: String,
        scope: MobileSessionScope,
        operation: String,
        review: JsonObject,
        device: Boolean,
        replacement: JsonObject?,
    ): Long {
        transfer.withLock {
            val partition = ServiceWorkOutbox.partition(base, scope)
            val journal = journal(base, scope)
            // The server's version may not be chosen while other pending commands depend on this
            // one; keeping the device version is always allowed.
            check(device || !journal.hasDependents(operation)) { "Bu kayda bağlı bekleyen işlemler var. Önce bağlı işlemleri inceleyin." }
            check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope)
            val request = JsonObject().apply {
                add("command", checkNotNull(journal.wire(operation, true)))
                add("revision", review.get("revision"))
                addProperty("choice", if (device) "device" else "server")
                replacement?.let { add("replacement", it) }
            }
            // Recorded before the request, so the choice, and a replacement on a device choice,
            // stay in the journal even if the call fails.
            journal.deciding(operation, if (device) "device" else "server", if (device) replacement else null)
            val response = ApiProvider.api.resolveOfflineBusiness(request)
            check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope && ServiceWorkOutbox.partition(base, scope) == partition)
            if (response.has("resolution")) {
                journal.resolve(operation, response)
                // When the resolution carries the same revision as the review, the review's packet
                // becomes the saved package, stamped with the current permissions.
                if (response.getAsJsonObject("resolution").get("revision") == review.get("revision")) {
                    val next = review.getAsJsonObject("packet").deepCopy().apply {
                        addProperty("permissions", ApiProvider.currentPermissions.sorted().joinToString(","))
                    }
                    FieldDayStore.get().business(base, scope, "package", next)
                }
            } else journal.accept(operation, response)
            // Postfix increment: the caller gets the revision value from before the bump.
            return FieldDayStore.revision.value++
        }
    }

    /**
     * Builds a fresh wire from a reviewed command: a new operationId on both wire and body and a
     * new createdAtUtc. For an existing resource, rowVersion comes from the packet entry keyed by
     * resource and id, e.g. "products/42", and checkNotNull throws if it is absent. Totals and
     * snapshots are added only when BusinessTotals returns a total.
     */
    fun replacement(command: JsonObject, review: JsonObject): JsonObject {
        val packet = review.getAsJsonObject("packet")
        val kind = review.getAsJsonObject("kind")
        val body = command.getAsJsonObject("wire").getAsJsonObject("body").deepCopy()
        val wire = command.getAsJsonObject("wire").deepCopy()
        val operationId = UUID.randomUUID().toString()
        wire.addProperty("operationId", operationId)
        body.addProperty("operationId", operationId)
        wire.addProperty("createdAtUtc", Instant.now().toString())
        if (kind.get("existing").asBoolean) {
            val key = "${kind.get("resource").asString}/${wire.get("resourceId").asLong}"
            body.add("rowVersion", checkNotNull(packet.getAsJsonObject("entries").getAsJsonObject(key).getAsJsonObject("data")
                .get("rowVersion")).deepCopy())
        }
        val total = BusinessTotals.total(packet, wire.get("kind").asString, body)
        if (total != null) {
            wire.addProperty("expectedTotal", total)
            body.add("offlineProductSnapshots", BusinessTotals.snapshots(packet, body))
        }
        if (wire.get("kind").asString == "stock-adjustments.create") {
            // The projection gets an empty command list, so only the packet's stock counts.
            wire.addProperty("expectedStockQuantity", BusinessStockProjection.quantity(packet, emptyList(), body))
        }
        wire.add("body", body)
        return wire
    }

    /**
     * Non-array input yields an empty list, and non-object array items are dropped.
     */
    private fun sourceRows(element: JsonElement?) = element?.takeIf { it.isJsonArray }?.asJsonArray
        ?.mapNotNull { it.takeIf(JsonElement::isJsonObject)?.asJsonObject }.orEmpty()

    /**
     * A key like "definitions:3" keeps product-options definitions whose kind is 3. Otherwise a
     * non-empty array under entries[key].data is returned alone; failing that, local parts rows
     * and the same-named field of every bundle object are merged and deduplicated by id.
     */
    fun source(packet: JsonObject, key: String): List<JsonObject> {
        val entries = packet.getAsJsonObject("entries")
        if (key.startsWith("definitions:")) {
            val row = entries.getAsJsonObject("product-options")?.getAsJsonObject("data")?.get("definitions")
            return sourceRows(row).filter { it.get("kind").asInt == key.substringAfter(':').toInt() }
        }
        if (key.startsWith("marketDefinitions:")) {
            val row = entries.getAsJsonObject("product-options")?.getAsJsonObject("data")?.get("marketDefinitions")
            return sourceRows(row).filter { it.get("kind").asInt == key.substringAfter(':').toInt() }
        }
        entries[key]?.asJsonObject?.get("data")?.let(::sourceRows)?.takeIf(List<JsonObject>::isNotEmpty)?.let { return it }
        val bundles = entries.entrySet()
            .mapNotNull { it.value.asJsonObject.get("data")?.takeIf(JsonElement::isJsonObject)?.asJsonObject }
        // "parts" may be missing or JSON null; either gives no local rows.
        val local = packet.get("parts")?.takeIf { !it.isJsonNull }?.asJsonObject?.get(key)
        // Locally added rows come first, so they win over bundled rows with the same id.
        return (sourceRows(local) + bundles.flatMap { sourceRows(it.get(key)) })
            .distinctBy { it.get("id")?.asString }
    }

    fun stock(packet: JsonObject, journal: BusinessJournal, body: JsonObject): BigDecimal {
        // Throws unless the package carries stock balances; the projection then counts every
        // journal command.
        check(packet.getAsJsonObject("entries").has("stock-balances")) { "Sayım için güncel stok paketi gerekli." }
        return BusinessStockProjection.quantity(packet, journal.list(), body)
    }
}

/** Parses an ISO instant, falling back to an ISO offset date-time. */
fun businessInstant(value: String): Instant =
    runCatching { Instant.parse(value) }
        .getOrElse { OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }

/** Applies the commands not yet included in the packet onto a copy of its entries. */
fun businessViewPacket(packet: JsonObject, commands: List<JsonObject>): JsonObject {
    val result = packet.deepCopy()
    val entries = result.getAsJsonObject("entries")
    // Operations the server already folded into the package are not applied again.
    val included = packet.getAsJsonArray("includedOperations")?.map { it.asString }?.toSet().orEmpty()
    for (command in commands) {
        if (command.get("operationId").asString !in included) {
            val kind = command.get("kind").asString
            // Service parts appear under sales-orders; other kinds use their prefix, so
            // "customers.update" maps to "customers".
            val entity = if (kind == "service-parts.create") "sales-orders" else kind.substringBefore('.')
            val localId = command.get("localId").asLong
            val previousLocalId = command.get("resourceId")?.takeIf { !it.isJsonNull }?.asLong
            // resourceId holds an earlier command's local id; if exactly one command has that
            // local id and a receipt, its server id is used, otherwise the local id is kept.
            val previousServerId = previousLocalId?.let { previous ->
                commands.singleOrNull { it.get("localId").asLong == previous }?.getAsJsonObject("receipt")?.get("id")?.asLong
            } ?: previousLocalId
            val original = (previousLocalId?.let { entries.getAsJsonObject("$entity/$it") }
                ?: previousServerId?.let { entries.getAsJsonObject("$entity/$it") })?.getAsJsonObject("data")
            // Create and update commands show their body; other kinds reuse the original entry,
            // and a command with neither is skipped.
            val data = when {
                kind.endsWith(".create") || kind.endsWith(".update") -> command.getAsJsonObject("body").deepCopy()
                original != null -> original.deepCopy()
                else -> continue
            }
            data.addProperty("id", localId)
            if (data.get("name")?.takeIf { !it.isJsonNull }?.asString.isNullOrBlank()) {
                val label = packet.getAsJsonArray("kinds")?.map { it.asJsonObject }?.firstOrNull { it.get("key").asString == kind }?.get("title")?.asString ?: "Cihaz kaydı"
                // The label is negated, so localId -7 yields the suffix 7.
                data.addProperty("name", "$label · cihaz kaydı ${-localId}")
            }
            // Marks the row as device-made and ties it to its operation.
            data.addProperty("rowVersion", "local:${command.get("operationId").asString}")
            entries.add("$entity/$localId", JsonObject().apply { add("data", data) })
            // Creates the list entry for the entity when the package has none.
            val currentEntry = entries.getAsJsonObject(entity) ?: JsonObject().also {
                it.add("data", JsonArray())
                entries.add(entity, it)
            }
            val rows = currentEntry.getAsJsonArray("data")
            val obsoleteIds = listOfNotNull(previousLocalId, previousServerId, localId)
            // Iterates backwards so removals do not shift indices still to be visited; rows
            // matching the old local id, old server id or new local id are dropped before the new
            // row is appended.
            for (index in rows.size() - 1 downTo 0) {
                if (rows.get(index).asJsonObject.get("id").asLong in obsoleteIds) rows.remove(index)
            }
            rows.add(data.deepCopy())
        }
    }
    return result
}
