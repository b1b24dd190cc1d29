/*
 * Replays the pending local commands that the packet's includedOperations does not list onto the
 * cash dashboard in view, changing view in place. Register balances start from the packet's
 * register data and are keyed through root, so a register's local and server ids share one
 * balance. Each command then adds pending transactions, closings or entry changes through the
 * local effect helper. Entries changed by one command are kept in affectedEntries so later
 * commands on the same resource see that state. Finally the balances are written onto copies of
 * the view's registers and the dashboard totals are recomputed.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

fun projectBusinessCash(view: JsonObject, packet: JsonObject, commands: List<JsonObject>) {
    val entries = view.getAsJsonObject("entries")
    // Without cash-dashboard data in the view, nothing is projected and the view is left
    // untouched.
    val dashboard = entries.getAsJsonObject("cash-dashboard")?.getAsJsonObject("data") ?: return
    val packetEntries = packet.getAsJsonObject("entries")
    val balances = linkedMapOf<Long, BigDecimal>()
    // These are deep copies, so the balances set at the end reach only the dashboard's registers
    // array and not the view's cash-registers entry.
    val registers = entries.getAsJsonObject("cash-registers")?.getAsJsonArray("data")?.map { it.asJsonObject.deepCopy() }.orEmpty().toMutableList()
    packetEntries.getAsJsonObject("cash-registers")?.getAsJsonArray("data")?.forEach { original ->
        val register = original.asJsonObject
        val localId = root(commands, register.longField("id"))
        // The packet's balance field wins; when it is missing or JSON null, balanceTry is used,
        // and zero when both are absent.
        balances[localId] = register.get("balance")?.takeIf { !it.isJsonNull }?.asBigDecimal ?: register.decimalField("balanceTry")
    }
    // When the dashboard already has these arrays, new rows are appended to them in place.
    val transactions = dashboard.getAsJsonArray("transactions") ?: JsonArray()
    val closings = dashboard.getAsJsonArray("closings") ?: JsonArray()
    val includedOperations = packet.getAsJsonArray("includedOperations")?.map { it.asString }.orEmpty().toSet()
    val affectedEntries = linkedMapOf<String, JsonObject>()
    commands.forEach { command ->
        if (command.textField("operationId") in includedOperations) return@forEach
        val kind = command.textField("kind")
        // For example, kind "cash-transfers.create" gives type "cash-transfers".
        val type = kind.substringBefore('.')
        val operationLocalId = command.longField("localId"); val resourceId = command.longField("resourceId")
        // When resourceId is another command's localId, that command's receipt id is used.
        // Otherwise, or when that command has no receipt, resourceId itself is used.
        val receiptId = commands.firstOrNull { it.longField("localId") == resourceId }
            ?.getAsJsonObject("receipt")?.longField("id") ?: resourceId
        // Entries changed earlier in this pass take precedence over the packet's copy. The packet
        // is only looked up under the receipt id.
        val sourceEntry = affectedEntries["$type/$resourceId"] ?: affectedEntries["$type/$receiptId"]
            ?: packetEntries.getAsJsonObject("$type/$receiptId")?.getAsJsonObject("data")
        val body = command.getAsJsonObject("body")
        // Counts the pending transactions produced by this command, used to derive their ids
        var effectIndex = 0
        // Create and update commands carry the new state in their body; other kinds start from a
        // copy of the existing entry.
        val entry = if (kind.endsWith(".create") || kind.endsWith(".update")) body.deepCopy() else sourceEntry?.deepCopy()
        // Applies an amount to a register's balance and records it as a pending transaction
        fun effect(registerId: Long, amount: BigDecimal, reversal: Boolean = false) {
            // A zero register id or a zero amount produces no transaction and leaves balances
            // unchanged.
            if (registerId == 0L || amount.compareTo(BigDecimal.ZERO) == 0) return
            val localId = root(commands, registerId)
            val next = (balances[localId] ?: BigDecimal.ZERO) + amount; balances[localId] = next
            // The ids step down within one command, so several effects do not collide. For
            // example, operationLocalId -3 gives -30 for the first effect and -31 for the second.
            transactions.add(JsonObject().apply { addProperty("id", (10 * operationLocalId) - effectIndex++); addProperty("cashRegisterId", registerId)
                // The first date-like body field that is present and not null is used; otherwise
                // the date part of createdAtUtc is used.
                addProperty("date", listOf("date", "paymentDate", "collectionDate", "documentDate").firstNotNullOfOrNull { body.get(it)?.takeIf { v -> !v.isJsonNull }?.asString } ?: command.textField("createdAtUtc").take(10))
                addProperty("registerName", registers.firstOrNull { root(commands, it.longField("id")) == localId }?.textField("name").orEmpty())
                addProperty("referenceNumber", "Cihaz ${-operationLocalId}"); addProperty("description", "Gönderim bekliyor")
                // A positive amount becomes type 1 with a credit. A negative amount becomes type 2
                // with its absolute value as the debit.
                addProperty("type", if (amount > BigDecimal.ZERO) 1 else 2); addProperty("debit", if (amount < BigDecimal.ZERO) amount.negate() else BigDecimal.ZERO)
                addProperty("credit", if (amount > BigDecimal.ZERO) amount else BigDecimal.ZERO); addProperty("runningBalance", next)
                addProperty("isReversed", false); addProperty("isReversal", reversal); addProperty("pending", true)
            })
        }
        when {
            // The opening balance is booked against the new register's own local id.
            type == "cash-registers" && kind.endsWith(".create") -> effect(operationLocalId, body.decimalField("openingBalanceTry"))
            // When isIncoming is missing or not true, the amount is treated as outgoing and
            // subtracted.
            type == "cash-registers" && kind.endsWith(".entry") -> effect(resourceId, body.decimalField("amount") * if (body.get("isIncoming")?.asBoolean == true) BigDecimal.ONE else -BigDecimal.ONE)
            type == "cash-transfers" -> { effect(body.longField("sourceRegisterId"), -body.decimalField("amount")); effect(body.longField("targetRegisterId"), body.decimalField("amount")) }
            type == "cash-closings" -> {
                // Here current is the source balance before the closing. For example, current 500,
                // counted 480 and retained 100 give -400 on the source (leaving 100) and +380 on
                // the target.
                val sourceId = root(commands, body.longField("cashRegisterId")); val current = balances[sourceId] ?: BigDecimal.ZERO; val counted = body.decimalField("countedBalanceTry"); val transferred = body.decimalField("retainedBalanceTry")
                effect(body.longField("cashRegisterId"), transferred - current); effect(body.longField("targetCashRegisterId"), counted - transferred)
                val closing = body.deepCopy().apply { addProperty("id", operationLocalId); addProperty("registerName", registers.firstOrNull { root(commands, it.longField("id")) == sourceId }?.textField("name").orEmpty())
                    // In the example, differenceTry is 480 - 500 = -20.
                    addProperty("targetRegisterName", registers.firstOrNull { root(commands, it.longField("id")) == root(commands, body.longField("targetCashRegisterId")) }?.textField("name").orEmpty()); addProperty("systemBalanceTry", current); addProperty("differenceTry", counted - current)
                    addProperty("transferredBalanceTry", counted - transferred) }
                // A detail entry keyed by the operation's local id is also added, so the new
                // closing can be opened before the server knows it.
                closings.add(closing); entries.add("cash-closings/$operationLocalId", JsonObject().apply { add("data", JsonObject().apply { add("closing", closing); add("transactions", JsonArray()); addProperty("openingTry", current); addProperty("totalInTry", 0); addProperty("totalOutTry", 0); addProperty("cashToDeliverTry", counted - transferred); addProperty("note", body.textField("note")); add("activitySections", JsonArray()) }) })
            }
            // A source entry already marked as reversed is not reversed again.
            type == "cash-transactions" && kind.endsWith(".reverse") && sourceEntry != null && sourceEntry.get("isReversed")?.asBoolean != true -> {
                val groupId = sourceEntry.textField("transferGroupId"); val reference = sourceEntry.textField("referenceNumber")
                // Rows match by id, by a shared non-blank transferGroupId, or by an identical
                // reference starting with "GS-". Rows that are already reversed or are themselves
                // reversals are excluded.
                transactions.map { it.asJsonObject }.filter { it.longField("id") == resourceId || (groupId.isNotBlank() && it.textField("transferGroupId") == groupId) ||
                    (reference.startsWith("GS-") && it.textField("referenceNumber") == reference) }
                    .filter { it.get("isReversed")?.asBoolean != true && it.get("isReversal")?.asBoolean != true }
                    .forEach { effect(it.longField("cashRegisterId"), it.decimalField("debit") - it.decimalField("credit"), true); it.addProperty("isReversed", true); it.addProperty("pending", true) }
                entry?.addProperty("isReversed", true)
            }
            // Only invoices with paymentMethod 1 or 2 touch cash. Status 2 marks an invoice as
            // posted, so repeated posts or cancels of the same invoice are not counted twice.
            type == "sales-invoices" && sourceEntry != null && sourceEntry.longField("paymentMethod") in 1L..2L -> {
                if (kind.endsWith(".post") && sourceEntry.longField("status") != 2L)
                    effect(sourceEntry.longField("cashRegisterId"), sourceEntry.decimalField("grandTotal"))
                if (kind.endsWith(".cancel") && sourceEntry.longField("status") == 2L)
                    effect(sourceEntry.longField("cashRegisterId"), -sourceEntry.decimalField("grandTotal"), reversal = true)
            }
            type in setOf("supplier-payments", "payments", "collections") -> {
                // An entry counts only while it is neither reversed nor cancelled; for supplier
                // payments, status 2 also makes it inactive.
                fun active(entry: JsonObject): Boolean = entry.get("isReversed")?.asBoolean != true && entry.get("isCancelled")?.asBoolean != true && (type != "supplier-payments" || entry.longField("status") != 2L)
                fun amount(entry: JsonObject): BigDecimal = entry.decimalField(if (entry.has("sourceAmount")) "sourceAmount" else "amount")
                // Collections add to the register and payments subtract from it.
                val sign = if (type == "collections") BigDecimal.ONE else -BigDecimal.ONE
                // The old entry's effect is undone first. For example, updating a payment from 100
                // to 120 books +100 and then -120.
                if ((kind.endsWith(".update") || kind.endsWith(".cancel") || kind.endsWith(".reverse")) && sourceEntry != null && active(sourceEntry)) effect(sourceEntry.longField("cashRegisterId"), -amount(sourceEntry) * sign, true)
                if (kind.endsWith(".create") || kind.endsWith(".update")) effect(body.longField("cashRegisterId"), amount(body) * sign)
                if (kind.endsWith(".reverse")) entry?.addProperty("isReversed", true); if (kind.endsWith(".cancel")) entry?.addProperty("isCancelled", true)
            }
        }
        if (entry != null) {
            // A command's expectedTotal replaces the entry's grandTotal.
            command.get("expectedTotal")?.let { entry.add("grandTotal", it.deepCopy()) }
            if (kind.endsWith(".post")) entry.addProperty("status", 2)
            if (kind.endsWith(".cancel")) entry.addProperty("status", 3)
            // The entry is stored under the operation id, the resource id and the receipt id, so a
            // later command naming any of them finds it.
            affectedEntries["$type/$operationLocalId"] = entry
            if (resourceId != 0L) { affectedEntries["$type/$resourceId"] = entry; affectedEntries["$type/$receiptId"] = entry }
        }
    }
    // Registers with no known balance are set to zero, and both balance fields carry the same
    // value.
    registers.forEach { val balance = balances[root(commands, it.longField("id"))] ?: BigDecimal.ZERO; it.addProperty("balance", balance); it.addProperty("balanceTry", balance) }
    dashboard.add("registers", JsonArray().also { array -> registers.forEach(array::add) }); dashboard.add("transactions", transactions); dashboard.add("closings", closings)
    // Only registers whose currencyCode is TRY count toward the total.
    dashboard.addProperty("totalBalance", registers.filter { it.textField("currencyCode") == "TRY" }.fold(0.toBigDecimal()) { total, item -> total + item.decimalField("balance") })
    dashboard.addProperty("totalBalanceTry", dashboard.decimalField("totalBalance"))
}

/**
 * Missing or JSON-null fields read as 0, zero or an empty string in these three helpers.
 */
private fun JsonObject.longField(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
private fun JsonObject.decimalField(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO
private fun JsonObject.textField(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

// Resolves a negative local id to the id it received from the server, following register commands
private fun root(commands: List<JsonObject>, localId: Long, depth: Int = 0): Long {
    // Non-negative ids are returned unchanged. The depth limit ends a chain of commands that
    // points back on itself.
    if (localId >= 0 || depth > 2000) return localId
    val command = commands.firstOrNull { it.longField("localId") == localId } ?: return localId
    // Register commands with a resourceId are followed to that id. Other commands resolve to their
    // receipt id, or to the unchanged local id when they have no receipt object.
    return if (command.textField("kind").startsWith("cash-registers.") && command.longField("resourceId") != 0L) root(commands, command.longField("resourceId"), depth + 1) else
        command.getAsJsonObject("receipt")?.longField("id") ?: localId
}
