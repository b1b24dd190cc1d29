/*
 * A journal of business commands, kept as one JSON document that is loaded through the read
 * callback and saved whole through the write callback after each change. enqueue records a command
 * under a new negative localId and is idempotent on operationId. wire builds the payload for the
 * server, swapping local ids and "local:" row versions for values taken from earlier receipts, and
 * caches that payload. accept and failure record the server's outcome. deciding, webOverride and
 * resolve settle conflicts; a "device" resolution appends a replacement command that inherits the
 * original's localId. Every method that writes is @Synchronized.
 */
package com.telmetix.app.data

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

// Journal of business commands, persisted through the given read/write callbacks.
class BusinessJournal(
    private val read: () -> JsonObject?,
    private val write: (JsonObject) -> Unit,
) {
    /**
     * When read returns null, an empty journal with nextId -1 is built; it is only persisted once
     * a mutating method calls write.
     */
    private fun state(): JsonObject = read() ?: JsonObject().apply {
        addProperty("nextId", -1)
        add("commands", JsonArray())
    }

    /**
     * Deep copies keep callers from editing stored state; resolved commands are included here but
     * dropped by list.
     */
    fun history(): List<JsonObject> =
        state().getAsJsonArray("commands").map { it.asJsonObject.deepCopy() }

    fun list(): List<JsonObject> = history().filterNot { it.has("resolution") }

    @Synchronized
    fun enqueue(
        scope: MobileSessionScope,
        kind: String,
        body: JsonObject,
        resource: Long?,
        operation: String = UUID.randomUUID().toString(),
        expectedTotal: BigDecimal? = null,
        expectedStock: BigDecimal? = null,
    ): JsonObject {
        require(scope.isValid())
        // Used only as a check: a malformed operation id throws IllegalArgumentException and the
        // parsed value is discarded.
        UUID.fromString(operation)
        require(body.toString().toByteArray(Charsets.UTF_8).size <= 1_048_576)
        val document = state()
        val commands = document.getAsJsonArray("commands")
        // The stored body carries its own operationId, so a repeat is compared with that field
        // included.
        val canonicalBody = body.deepCopy().apply { addProperty("operationId", operation) }
        // A repeated operationId returns the stored command only if kind, resource, scope,
        // expectations and canonical body all match; canonical JSON ignores key order and number
        // formatting.
        val existing = commands.map { it.asJsonObject }.firstOrNull { it["operationId"].asString == operation }
        if (existing != null) {
            // An absent or JSON-null value matches only a null expectation; numbers compare by
            // value, so 2.0 equals 2.00.
            fun sameNumber(value: JsonElement?, expected: BigDecimal?): Boolean =
                if (value == null || value.isJsonNull) expected == null
                else expected != null && value.asBigDecimal.compareTo(expected) == 0
            val sameContract =
                canonicalBusinessJson(existing["body"]) == canonicalBusinessJson(canonicalBody) &&
                    existing["kind"].asString == kind &&
                    existing["resourceId"]?.takeUnless { it.isJsonNull }?.asLong == resource &&
                    sameNumber(existing["expectedTotal"], expectedTotal) &&
                    sameNumber(existing["expectedStockQuantity"], expectedStock) &&
                    Gson().fromJson(existing["originScope"], MobileSessionScope::class.java) == scope
            if (!sameContract) error("Önceki kayıt değiştirilemez; bekleyen işlemi inceleyin.")
            return existing.deepCopy()
        }
        // The 2000 limit counts resolved and accepted commands too, since nothing is ever removed.
        if (commands.size() >= 2000) error("Bekleyen işlem deposu dolu; verileri gönderin. Kayıtlar silinmedi.")
        // Resolving with "server" requires that the command has no dependents, so new commands
        // that reference or target such a command are refused while it is being decided.
        for (pending in commands.map { it.asJsonObject }) {
            if (pending["deciding"]?.asString == "server" &&
                references(canonicalBody, pending["localId"].asLong, pending["operationId"].asString)
            ) {
                error("Bu kayıt için karar kaydediliyor. İşlem bitince yeniden açın.")
            }
            if (pending["deciding"]?.asString == "server" &&
                resource == pending["localId"].asLong
            ) {
                error("Bu kayıt için karar kaydediliyor. İşlem bitince yeniden açın.")
            }
        }
        // Local ids count down: the first command gets -1, the third gets -3 and leaves nextId at
        // -4. A negative value marks an id the server has not assigned.
        val localId = document["nextId"].asLong
        require(localId < 0)
        val command = JsonObject().apply {
            addProperty("operationId", operation)
            addProperty("localId", localId)
            addProperty("kind", kind)
            resource?.let { addProperty("resourceId", it) }
            add("body", canonicalBody)
            add("originScope", Gson().toJsonTree(scope))
            addProperty("createdAtUtc", Instant.now().toString())
            expectedTotal?.let { addProperty("expectedTotal", it) }
            expectedStock?.let { addProperty("expectedStockQuantity", it) }
        }
        // commands is part of document, so adding to it and writing document persists the new
        // entry.
        commands.add(command)
        document.addProperty("nextId", localId - 1)
        write(document)
        return command.deepCopy()
    }

    @Synchronized
    fun wire(operation: String, reviewing: Boolean = false): JsonObject? {
    val document = state()
    val commands = document.getAsJsonArray("commands").map { it.asJsonObject }
    // single throws when the operation is unknown or appears twice.
    val command = commands.single { it["operationId"].asString == operation }
    // Resolved commands are never sent; commands under decision are sent only when reviewing.
    if (command.has("resolution") ||
        (!reviewing && command.has("deciding"))) return null
    // Once a payload has been built it is frozen, so every retry sends identical content.
    command.getAsJsonObject("wire")?.let { return it.deepCopy() }

    // Set when a local (negative) reference has no server receipt yet.
    var blocked = false
    // Only an unresolved command is considered; a replacement appended by resolve shares the
    // superseded command's localId, so its receipt is the one found.
    fun receiptFor(localId: Long): JsonObject? =
        commands.filter { !it.has("resolution") && it["localId"].asLong == localId }
            .singleOrNull()?.get("receipt")?.takeUnless { it.isJsonNull }?.asJsonObject
    // Replaces local ids and "local:" row versions with the values from server receipts.
    fun resolved(value: JsonElement, key: String = ""): JsonElement = when {
        value.isJsonObject -> JsonObject().apply {
            value.asJsonObject.entrySet().forEach { (k, v) -> add(k, resolved(v, k)) }
        }
        value.isJsonArray -> JsonArray().apply {
            value.asJsonArray.forEach { add(resolved(it, key)) }
        }
        // A negative number under any key ending in "Id" is a local reference. For example,
        // customerId -2 becomes the id from the receipt of localId -2, or stays -2 and blocks the
        // build.
        key.endsWith("Id") && value.isJsonPrimitive && value.asJsonPrimitive.isNumber &&
            value.asLong < 0 -> {
            val receipt = receiptFor(value.asLong)
            if (receipt == null) {
                blocked = true
                value.deepCopy()
            } else {
                receipt["id"].deepCopy()
            }
        }
        // A "local:<operationId>" rowVersion follows the replacement chain to the active command
        // and takes the rowVersion from its receipt.
        key == "rowVersion" && value.isJsonPrimitive && value.asString.startsWith("local:") ->
            (activeParent(commands, value.asString.removePrefix("local:"))?.getAsJsonObject("receipt")
                ?.get("rowVersion")?.takeUnless { it.isJsonNull })?.deepCopy()
                ?: value.deepCopy().also { blocked = true }
        else -> value.deepCopy()
    }
    val wire = JsonObject()
    // Only these keys go to the server; local bookkeeping such as receipt, error or deciding is
    // never sent.
    listOf("operationId", "kind", "body", "resourceId", "originScope", "createdAtUtc",
        "expectedTotal", "expectedStockQuantity").forEach { key ->
    command[key]?.let { wire.add(key, resolved(it, key)) }
}
    val wireRow = command.getAsJsonObject("body")["rowVersion"]?.takeUnless { it.isJsonNull }?.asString
    val resourceValue = command["resourceId"]?.takeUnless { it.isJsonNull }
    // A negative resourceId paired with a local rowVersion takes the receipt id of the
    // rowVersion's active parent, which overrides the value from the generic Id rule.
    if (resourceValue != null && resourceValue.asLong < 0 && wireRow?.startsWith("local:") == true) {
        val parentReceipt = activeParent(commands, wireRow.removePrefix("local:"))?.getAsJsonObject("receipt")
        if (parentReceipt == null) blocked = true
        else wire.add("resourceId", parentReceipt["id"].deepCopy())
    }
    // A blocked payload is neither cached nor saved, so a later call retries once receipts exist.
    if (blocked) return null
    command.add("wire", wire.deepCopy())
    write(document)
    return wire
}

    @Synchronized
    fun accept(operation: String, receipt: JsonObject) {
        // The receipt must carry a positive server id.
        require(receipt["id"]?.asLong?.let { it > 0 } == true)
        val document = state()
        val commands = document.getAsJsonArray("commands").map { it.asJsonObject }
        val command = commands.single { it["operationId"].asString == operation }
        // Only a command whose payload was actually built can be accepted.
        check(command.has("wire"))
        command.add("receipt", receipt.deepCopy())
        command.remove("error")
        command.remove("review")
        command.remove("deciding")
        write(document)
    }

    @Synchronized
    fun failure(operation: String, message: String, review: Boolean) {
        val document = state()
        val commands = document.getAsJsonArray("commands").map { it.asJsonObject }
        val command = commands.single { it["operationId"].asString == operation }
        // A failure that arrives after a receipt is ignored.
        if (command.has("receipt")) return
        command.addProperty("error", message)
        command.addProperty("review", review)
        write(document)
    }

    private fun activeParent(commands: List<JsonObject>, start: String?): JsonObject? {
        var current = start ?: return null
        // The chain follows replacementOperationId links; commands.size + 1 steps bounds the walk
        // if links form a cycle, and any break in the chain yields null.
        repeat(commands.size + 1) {
            val command = commands.singleOrNull { it["operationId"].asString == current } ?: return null
            if (!command.has("resolution")) return command
            current = command["replacementOperationId"]?.asString ?: return null
        }
        return null
    }

    /**
     * Commands that are neither resolved nor answered by a receipt.
     */
    fun pending(): List<JsonObject> = list().filterNot { it.has("receipt") }

    private fun references(value: JsonElement, localId: Long, operationId: String, key: String = ""): Boolean {
    if (value.isJsonObject) return value.asJsonObject.entrySet()
        .any { (childKey, child) -> references(child, localId, operationId, childKey) }
    // Arrays inherit their parent's key, so elements of an array are checked under that key.
    if (value.isJsonArray) return value.asJsonArray.any { references(it, localId, operationId, key) }
    // A rowVersion refers to a command only through the exact text "local:" plus its operationId.
    if (value.isJsonPrimitive && key == "rowVersion") return value.asString == "local:$operationId"
    return value.isJsonPrimitive && key.endsWith("Id") && value.asJsonPrimitive.isNumber &&
        value.asLong == localId
}

/**
 * The whole command object is scanned, so resourceId as well as body fields count as references.
 */
fun hasDependents(operation: String): Boolean {
    val command = history().single { it["operationId"].asString == operation }
    return pending().any {
        it["operationId"].asString != operation &&
            references(it, command["localId"].asLong, operation)
    }
}

@Synchronized
fun deciding(operation: String, choice: String?, replacement: JsonObject? = null) {
    val document = state()
    val command = document.getAsJsonArray("commands").map { it.asJsonObject }
        .single { it["operationId"].asString == operation }
    // A "server" decision is refused while other pending commands still reference this one.
    if (choice == "server" && hasDependents(operation)) error("Bu kayda bağlı bekleyen işlemler var.")
    // A null choice clears the decision and any stored replacement.
    if (choice == null) {
        command.remove("deciding")
        command.remove("decisionReplacement")
    } else {
        command.addProperty("deciding", choice)
        command.remove("decisionReplacement")
        replacement?.let { command.add("decisionReplacement", it.deepCopy()) }
    }
    write(document)
}

    @Synchronized
    fun webOverride(operation: String, decision: JsonObject) {
    val document = state()
    val command = document.getAsJsonArray("commands").map { it.asJsonObject }
        .singleOrNull { it["operationId"].asString == operation } ?: return
    if (command.has("resolution")) return
    command.add("resolution", JsonObject().apply {
        addProperty("choice", "server")
        addProperty("source", "web")
        add("decision", decision.deepCopy())
    })
    // A web override ends any decision in progress on the device.
    command.remove("deciding")
    write(document)
}

    @Synchronized
    fun resolve(operation: String, response: JsonObject) {
        val document = state()
        val commands = document.getAsJsonArray("commands")
        val command = commands.map { it.asJsonObject }.single { it["operationId"].asString == operation }
        val resolution = response.getAsJsonObject("resolution") ?: error("Required value was null.")
        if (resolution["originalOperationId"].asString != operation) error("Check failed.")
        // Replaying an identical resolution is a no-op; a different one fails.
        if (command.has("resolution")) {
            if (command["resolution"] != resolution) error("Check failed.")
            return
        }
        // Only a command that was sent but never accepted can be resolved.
        if (command.has("receipt") || !command.has("wire")) error("Check failed.")
        if (resolution["choice"].asString != "device" && hasDependents(operation)) error("Bu kayda bağlı bekleyen işlemler var. Önce bağlı işlemleri inceleyin.")
        // The replacement comes from the response or, failing that, from the one stored by
        // deciding.
        val replacement = (response["replacement"]?.takeUnless { it.isJsonNull }?.asJsonObject
            ?: command.getAsJsonObject("decisionReplacement"))
        if (resolution["choice"].asString == "device") {
            // A device choice needs a replacement with a new operationId and the same kind and
            // scope, whose id agrees with the one named by the resolution when it names one.
            check(replacement != null &&
                (resolution["replacementOperationId"]?.takeUnless { it.isJsonNull }?.asString == null ||
                    resolution["replacementOperationId"].asString == replacement["operationId"].asString) &&
                replacement["operationId"].asString != operation &&
                replacement["kind"] == command["kind"] && replacement["originScope"] == command["originScope"])
            if (commands.size() >= 2000) error("Check failed.")
            // The replacement inherits the localId, so references to the old local id resolve to
            // its receipt. Its payload is preset, so wire returns the replacement unchanged.
            val supersede = replacement.deepCopy().apply {
                addProperty("localId", command["localId"].asLong)
                add("wire", replacement.deepCopy())
                addProperty("supersedes", operation)
            }
            // This link is what activeParent follows from the old command to its successor.
            command.addProperty("replacementOperationId", replacement["operationId"].asString)
            commands.add(supersede)
        } else {
            check(resolution["choice"].asString == "server" && replacement == null)
        }
        command.add("resolution", resolution.deepCopy())
        command.remove("deciding")
        write(document)
    }
}

// Deterministic JSON form: object keys sorted, numbers normalized to plain decimals.
fun canonicalBusinessJson(value: JsonElement): String = when {
    // Sorting the keys makes equal objects serialize identically whatever their insertion order.
    value.isJsonObject -> value.asJsonObject.entrySet()
        .sortedBy { it.key }
        .joinToString(",", prefix = "{", postfix = "}") {
            JsonPrimitive(it.key).toString() + ":" + canonicalBusinessJson(it.value)
        }
    value.isJsonArray -> value.asJsonArray.joinToString(",", prefix = "[", postfix = "]") {
        canonicalBusinessJson(it)
    }
    // Numbers lose trailing zeros without using exponent form: 1.50 becomes "1.5" and 100 stays
    // "100".
    value.isJsonPrimitive && value.asJsonPrimitive.isNumber -> value.asBigDecimal
        .stripTrailingZeros()
        .toPlainString()
    else -> value.toString()
}
