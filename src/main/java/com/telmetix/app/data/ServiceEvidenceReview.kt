/*
 * Collects evidence records from the media, visit and work outboxes and from offline visit drafts
 * into one list, rebuilds each record's request body, and sends it to the server for review or for
 * a decision. review and decide both run under one mutex and check the active base and scope
 * before and after each network call. The reply is then routed: a "resolution" goes to apply, an
 * "applied" flag goes to accept, and otherwise the record is only marked. decide saves a
 * per-operation decision state before it calls the server, so apply can later find the replacement
 * proposal prepared on this device. Once that state is flagged finished, apply does nothing more.
 */
package com.telmetix.app.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ServiceEvidenceReview {

    /**
     * A flat view of one record. source selects the store ("media", "visit", "work" or "draft"),
     * and operation is the key used to find the record again with single, so it must match exactly
     * one record in that store. archived is true when the record already carries an evidence
     * resolution.
     */
    data class Item(
        val source: String,
        val kind: String,
        val ticket: Long,
        val operation: String,
        val title: String,
        val message: String,
        val archived: Boolean = false
    )

    /**
     * Serializes review and decide, so two decisions never interleave their save, mark and network
     * steps.
     */
    private val deciding = Mutex()

    /**
     * The decision state is stored per operation under "evidence-decision-" plus the operation id;
     * it is null until decide or apply has saved one.
     */
    private fun state(base: String, scope: MobileSessionScope, op: String): JsonObject? =
        FieldDayStore.get().business(base, scope, "evidence-decision-$op")

    private fun save(base: String, scope: MobileSessionScope, op: String, value: JsonObject) {
        FieldDayStore.get().business(base, scope, "evidence-decision-$op", value)
    }

    /**
     * Returns media, visit and work history for the partition key, followed by offline drafts.
     * Media items are "signature" or "photo", and visit items are "departure" when a visitId
     * exists, otherwise "arrival".
     */
    fun items(context: Context, base: String, scope: MobileSessionScope): List<Item> {
        val scopeKey = ServiceWorkOutbox.partition(base, scope)
        return ServiceMediaOutbox.secure(context).history(scopeKey).map {
            Item("media", if (it.signature) "signature" else "photo", it.ticketId, it.operationId,
                if (it.signature) "Müşteri imzası" else "Fotoğraf",
                it.message, it.evidenceResolution != null)
        } + ServiceVisitOutbox.secure(context).history(scopeKey).map {
            Item("visit", if (it.visitId != null) "departure" else "arrival",
                it.ticketId, it.operationId, "Ziyaret hareketi", it.message,
                it.evidenceResolution != null)
        } + ServiceWorkOutbox.secure(context).history(scopeKey).map {
            Item("work", "work", it.ticketId, it.operationId, "Yapılan iş", it.message,
                it.evidenceResolution != null)
        } + FieldDayStore.get().offlineVisitHistory(base, scope)
            .filter {
                // Skips drafts that carry an evidenceProposal, drafts whose ack is true, and
                // begin-only drafts whose beginAck is true. For example, a draft with a command
                // and beginAck true is still listed unless ack is true.
                !it.has("evidenceProposal") && it.get("ack")?.asBoolean != true &&
                    !(!it.has("command") && it.get("beginAck")?.asBoolean == true)
            }.map {
                // A draft with a command is "reason" when terminalKind is "reason" and "visit"
                // otherwise. A draft without one is "begin", and its operation id is read from the
                // arrival object.
                val kind = if (it.has("command")) {
                    if (it.get("terminalKind")?.asString == "reason") "reason" else "visit"
                } else "begin"
                Item("draft", kind, it.get("ticketId").asLong,
                    (if (it.has("command")) it.get("operationId").asString
                    else it.getAsJsonObject("arrival").get("operationId").asString),
                    "Müşteri onaylı ziyaret paketi",
                    it.get("lastError")?.asString ?: "Cihazda saklanıyor",
                    it.has("evidenceResolution"))
            }
    }

    /**
     * Builds the {kind, body} request for an item. The record lookup uses single, which throws
     * when no record or more than one record matches the operation.
     */
    fun command(context: Context, base: String, scope: MobileSessionScope, item: Item): JsonObject {
        val scopeKey = ServiceWorkOutbox.partition(base, scope)
        val result = JsonObject().apply { addProperty("kind", item.kind) }

        when (item.source) {
            "work" -> {
                val record = ServiceWorkOutbox.secure(context).history(scopeKey)
                    .single { it.operationId == item.operation }
                result.add("body", Gson().toJsonTree(record.body()).asJsonObject)
            }

            "media" -> {
                val record = ServiceMediaOutbox.secure(context).history(scopeKey)
                    .single { it.operationId == item.operation }
                result.add("body", ServiceMediaOutbox.secure(context).body(record))
            }

            "visit" -> {
                val record = ServiceVisitOutbox.secure(context).history(scopeKey)
                    .single { it.operationId == item.operation }
                val body = Gson().toJsonTree(record.body()).asJsonObject
                // Visit requests also carry visitId and completionOperationId, but only when the
                // record has them.
                record.visitId?.let { result.addProperty("visitId", it) }
                record.completionOperationId?.let {
                    result.addProperty("completionOperationId", it)
                }
                result.add("body", body)
            }

            else -> {
                // Offline visit drafts: the stored command, or the begin fields when no command exists yet.
                val draft = draft(base, scope, item)
                val body = if (draft.has("command")) {
                    // The deep copy keeps the request body separate from the draft object read
                    // from the store.
                    draft.getAsJsonObject("command").deepCopy()
                } else {
                    JsonObject().apply {
                        // Begin-only drafts send just these fields; any field that is absent is
                        // omitted rather than sent as null.
                        for (field in listOf("permit", "originScope", "arrival",
                            "startStatusOperationId", "partOperationKeys")) {
                            draft.get(field)?.let { add(field, it.deepCopy()) }
                        }
                    }
                }
                result.add("body", body)
            }
        }
        return result
    }

    /**
     * Begin items match on arrival.operationId and all others match on the top-level operationId.
     * single throws on zero or duplicate matches.
     */
    private fun draft(
        base: String,
        scope: MobileSessionScope,
        item: Item
    ): JsonObject = FieldDayStore.get().offlineVisitHistory(base, scope).single {
        val value = if (item.kind == "begin") it.getAsJsonObject("arrival") else it
        value.get("operationId").asString == item.operation
    }

    /**
     * Throws when the active API base or scope no longer equals the given ones, or when the
     * partition recomputed now differs from p. It is called again after each network call, so a
     * reply is never written into another account's or branch's stores.
     */
    private fun current(base: String, scope: MobileSessionScope, p: String) {
        if (ApiProvider.baseURL != base || ApiProvider.currentScope != scope ||
            ServiceWorkOutbox.partition(base, scope) != p
        ) {
            throw IllegalStateException("Asıl hesap ve şubeye dönün; özgün kanıt korundu.")
        }
    }

    /**
     * Records the paused flag and an optional resolution on the matching record. Outbox records go
     * through their evidence method, and drafts are saved as an edited deep copy. For drafts, a
     * null resolution leaves any existing evidenceResolution in place.
     */
    private fun mark(
        context: Context,
        base: String,
        scope: MobileSessionScope,
        item: Item,
        paused: Boolean,
        resolution: String? = null
    ) {
        val scopeKey = ServiceWorkOutbox.partition(base, scope)
        when (item.source) {
            "work" -> ServiceWorkOutbox.secure(context).let { outbox ->
                outbox.evidence(
                    outbox.history(scopeKey).single { it.operationId == item.operation },
                    paused, resolution
                )
            }
            "media" -> ServiceMediaOutbox.secure(context).let { outbox ->
                outbox.evidence(
                    outbox.history(scopeKey).single { it.operationId == item.operation },
                    paused, resolution
                )
            }
            "visit" -> ServiceVisitOutbox.secure(context).let { outbox ->
                outbox.evidence(
                    outbox.history(scopeKey).single { it.operationId == item.operation },
                    paused, resolution
                )
            }
            else -> {
                val draft = draft(base, scope, item).deepCopy()
                draft.addProperty("evidencePaused", paused)
                resolution?.let { draft.addProperty("evidenceResolution", it) }
                FieldDayStore.get().saveOfflineVisit(base, scope, draft)
            }
        }
    }
    private fun accept(context: Context, base: String, scope: MobileSessionScope, item: Item) {
        ServiceWorkOutbox.partition(base, scope)
        // Used when the server reports the operation as already applied. It clears the pause and
        // sets a fixed resolution text, then flags any stored decision state finished so a later
        // apply returns early.
        mark(context, base, scope, item, paused = false, resolution = "Sunucuda zaten kayıtlı")
        state(base, scope, item.operation)?.let { old ->
            save(base, scope, item.operation, old.apply { addProperty("finished", true) })
        }
    }

    /**
     * Sends the rebuilt command for review. If the reply has neither a resolution nor applied
     * true, only non-archived items are marked unpaused; archived items are left unchanged.
     */
    suspend fun review(
        context: Context,
        base: String,
        scope: MobileSessionScope,
        item: Item
    ): JsonObject = deciding.withLock {
        val p = ServiceWorkOutbox.partition(base, scope)
        current(base, scope, p)
        val response = ApiProvider.api.reviewServiceEvidence(
            item.ticket,
            command(context, base, scope, item)
        )
        current(base, scope, p)
        if (response.has("resolution")) apply(context, base, scope, item, response)
        else if (response.get("applied")?.asBoolean == true) accept(context, base, scope, item)
        else if (!item.archived) mark(context, base, scope, item, paused = false)
        response
    }

    /**
     * Prepares the replacement record that a reconfirm decision will enqueue, under a fresh random
     * operation id. A media body is restamped with the server's rowVersion, the new id and the
     * current scope.
     */
    private fun proposal(
        context: Context,
        base: String,
        scope: MobileSessionScope,
        item: Item,
        response: JsonObject,
        signature: JsonObject?
    ): JsonObject {
        val snapshot = response.getAsJsonObject("snapshot")
        val detail = snapshot.getAsJsonObject("detail")
        val body = command(context, base, scope, item).getAsJsonObject("body").deepCopy()
        val replacementOperation = UUID.randomUUID().toString()
        if (item.source == "media") {
            body.addProperty("rowVersion", detail["rowVersion"].asString)
            body.addProperty("operationId", replacementOperation)
            body.add("originScope", Gson().toJsonTree(scope))
            return JsonObject().apply {
                addProperty("source", "media")
                addProperty("operationId", replacementOperation)
                add("body", body)
            }
        }
        // Apart from media, only items of kind "visit" can be replaced; reason and begin drafts
        // fail this check.
        check(item.kind == "visit") { "Bu hareketin yerine güncel fiş üzerinden yeni işlem başlatın." }
        val partRecords = OfflineBusiness.journal(base, scope).pending()
        // Refuses while any pending service-parts.create journal entry targets this item's ticket.
        check(partRecords.none { record ->
            record["kind"].asString == "service-parts.create" &&
                record.get("resourceId")?.asLong == item.ticket
        }) { "Önce fişin bekleyen ürün / hizmet işlemlerini inceleyin." }
        val draft = draft(base, scope, item).deepCopy()
        val draftCommand = draft.getAsJsonObject("command")
        val currentVisits = snapshot.getAsJsonArray("visits").map { it.asJsonObject }
        // The open visit is the first one whose departedAtUtc is absent or JSON null, because
        // isJsonNull != false is true for both cases.
        val currentOpen = currentVisits.firstOrNull { value ->
            value.get("departedAtUtc")?.isJsonNull != false
        }
        if (currentOpen != null) {
            // The server's open visit must be the one this draft arrived for.
            val arrived = businessInstant(currentOpen.get("arrivedAtUtc").asString)
            val queued = businessInstant(draftCommand.getAsJsonObject("arrival").get("queuedAtUtc").asString)
            check(arrived == queued) { "Sunucuda farklı bir açık ziyaret var; özgün konumlar değiştirilemez." }
        }
        // The replacement draft and its command share the new id and the permit taken from the
        // server's offlinePermit; checkNotNull throws when that permit is missing.
        draft.addProperty("operationId", replacementOperation)
        draft.addProperty("permit", checkNotNull(detail.get("offlinePermit")).asString)
        val replacementCommand = draftCommand.deepCopy()
        replacementCommand.addProperty("operationId", replacementOperation)
        replacementCommand.add("permit", draft["permit"])
        draft.add("command", replacementCommand)
        // Clears earlier outcome fields and sets step 5 with ack false, so the replacement is
        // stored as a fresh unacknowledged draft. supersedes links it back to the original
        // operation.
        draft.remove("lastError")
        draft.remove("receipt")
        draft.remove("evidenceResolution")
        draft.remove("evidencePaused")
        draft.addProperty("step", 5)
        draft.addProperty("ack", false)
        draft.addProperty("supersedes", item.operation)
        return JsonObject().apply {
            addProperty("source", "draft")
            addProperty("operationId", replacementOperation)
            add("draft", draft)
        }
    }

    /**
     * Sends the user's choice with the revision taken from the earlier review reply.
     */
    suspend fun decide(
        context: Context,
        base: String,
        scope: MobileSessionScope,
        item: Item,
        response: JsonObject,
        reconfirm: Boolean,
        signature: JsonObject? = null
    ) = deciding.withLock {
        val p = ServiceWorkOutbox.partition(base, scope)
        current(base, scope, p)
        if (item.kind == "visit") {
            check(OfflineBusiness.journal(base, scope).pending().none { record ->
                record["kind"].asString == "service-parts.create" &&
                    record.get("resourceId")?.asLong == item.ticket
            }) { "Önce bağlı ürün / hizmet işlemlerini inceleyin." }
        }
        val decisionState = JsonObject().apply {
            addProperty("choice", if (reconfirm) "reconfirm" else "server")
            addProperty("finished", false)
            if (reconfirm) add("proposal", proposal(context, base, scope, item, response, signature))
        }
        // The decision state is saved and the record paused before the network call. If the call
        // fails, the stored proposal is still there for apply to use when a resolution arrives
        // later.
        save(base, scope, item.operation, decisionState)
        mark(context, base, scope, item, paused = true)
        val request = JsonObject().apply {
            add("command", command(context, base, scope, item))
            add("revision", response["revision"])
            addProperty("choice", if (reconfirm) "reconfirm" else "server")
            if (reconfirm) {
                // The server receives the same replacement id that apply will later enqueue.
                add("replacementOperationId", decisionState.getAsJsonObject("proposal")["operationId"])
            }
        }
        val resolved = ApiProvider.api.resolveServiceEvidence(item.ticket, request)
        current(base, scope, p)
        if (resolved.has("resolution")) apply(context, base, scope, item, resolved)
        else if (resolved.get("applied")?.asBoolean == true) accept(context, base, scope, item)
    }

    /**
     * Applies a server resolution once. It checks that the resolution belongs to this item and
     * returns when the stored state is already finished.
     */
    private fun apply(context: Context, base: String, scope: MobileSessionScope, item: Item, response: JsonObject) {
        val resolution = response.getAsJsonObject("resolution")
        check(resolution.get("operationId").asString == item.operation)
        val decision = state(base, scope, item.operation) ?: JsonObject()
        if (decision.get("finished")?.asBoolean == true) return
        // A reconfirm resolution needs the proposal saved by decide on this device; without it,
        // the method throws before marking anything.
        val proposal = if (resolution.get("choice").asString == "reconfirm") {
            decision.getAsJsonObject("proposal")
                ?: throw IllegalStateException("Yeni kayıt özgün cihazda hazırlanmış olmalı. Kanıtlar korundu.")
        } else null
        // The record's resolution is stored as the full resolution JSON text.
        mark(context, base, scope, item, paused = false, resolution = resolution.toString())
        proposal?.let {
            if (it.get("source").asString == "media") {
                val body = it.getAsJsonObject("body")
                // approvalReplayPermit is copied only when it is present and not JSON null.
                resolution.get("approvalReplayPermit")?.takeUnless(JsonElement::isJsonNull)
                    ?.let { permit -> body.add("approvalReplayPermit", permit) }
                ServiceMediaOutbox.secure(context).enqueue(
                    base, scope, item.ticket, item.kind == "signature",
                    body.entrySet().associate { (name, value) ->
                        name to if (name == "rowVersion") value.asString else value
                    },
                    it.get("operationId").asString
                )
            } else {
                val draft = it.getAsJsonObject("draft")
                resolution.get("approvalReplayPermit")?.takeUnless(JsonElement::isJsonNull)
                    ?.let { permit ->
                        draft.getAsJsonObject("command").add("approvalReplayPermit", permit)
                    }
                FieldDayStore.get().saveOfflineVisit(base, scope, draft)
            }
        }
        // finished is written last, so a failure before this point leaves it false and apply can
        // run again.
        save(
            base, scope, item.operation,
            decision.apply {
                add("resolution", resolution.deepCopy())
                addProperty("finished", true)
            }
        )
    }
}
