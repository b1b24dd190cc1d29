/*
 * Projects the stock quantity of one warehouse, product and condition by starting from the stock
 * balances in a snapshot packet and replaying, in list order, the queued commands the packet has
 * not yet included. Local ids in the target and in command bodies are mapped to server ids through
 * the receipts of their create commands, so queued and acknowledged records compare equal. Sales,
 * delivery, purchase and return documents are tracked in a local map as they move through create,
 * update, post and cancel. Stock changes only when a document's posted status changes, and effect
 * then applies its line quantities.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlin.text.endsWith
import kotlin.text.substringBefore

object BusinessStockProjection {
    /**
     * Status value meaning posted. Documents in this status have moved stock, so leaving it
     * reverses their lines. Create and plain updates set 1, and cancel sets 3.
     */
    private const val StatusPosted = 2

    fun quantity(
        packet: JsonObject,
        commands: List<JsonObject>,
        target: JsonObject
    ): BigDecimal {
        // Reads a numeric member as Long, giving null when it is absent or JSON null.
        fun id(source: JsonObject, key: String): Long? = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asLong
        // A missing or null amount counts as zero, so it adds nothing to a sum.
        fun decimal(source: JsonObject, key: String): BigDecimal = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asBigDecimal
            ?: BigDecimal.ZERO
        fun flag(source: JsonObject, key: String): Boolean = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asBoolean
            ?: false
        // Maps a local id to the server id from the single matching command's receipt, if any.
        fun resolve(list: List<JsonObject>, value: Long?): Long? {
            if (value == null) return null
            var create: JsonObject? = null
            var duplicate = false
            // A localId matched by a second command is ambiguous, so create is cleared and the
            // loop stops, which returns the value unchanged. Example: one command with localId -5
            // and receipt id 42 maps -5 to 42, but two commands with localId -5 keep -5.
            for (command in list) {
                if (id(command, "localId") == value) {
                    if (duplicate) {
                        create = null
                        break
                    }
                    duplicate = true
                    create = command
                }
            }
            // With no matching command or no receipt id, the given id is used as it is.
            return create?.getAsJsonObject("receipt")?.let { id(it, "id") } ?: value
        }

        val warehouse = resolve(commands, id(target, "warehouseId"))
        val product = resolve(commands, id(target, "productId"))
        // The condition defaults to 1, the same default effect uses for a line's stockCondition.
        val condition = id(target, "condition") ?: 1L
        // Sums every balance row for the resolved warehouse, product and condition. Zero matching
        // rows give zero.
        var quantity = OfflineBusiness.source(packet, "stock-balances")
            .filter {
                id(it, "warehouseId") == warehouse &&
                    id(it, "productId") == product &&
                    id(it, "condition") == condition
            }
            .fold(BigDecimal.ZERO) { total, row -> total.add(decimal(row, "quantity")) }
        // Operation ids already reflected in the packet. Their commands are skipped below so their
        // effect is not added on top of the snapshot.
        val included = packet.getAsJsonArray("includedOperations")
            ?.map { it.asString }
            .orEmpty()
            .toSet()
        // Latest replayed state of each document, keyed "resource/id". It is checked before the
        // packet's entries, so later commands see changes made by earlier ones.
        val documents = linkedMapOf<String, JsonObject?>()
        val entries = packet.getAsJsonObject("entries")
        // Products used for the type check in effect, including queued created products under
        // their resolved ids.
        val products = OfflineBusiness.source(packet, "products") +
            commands
                .filter { it.get("kind").asString == "products.create" }
                .map { command ->
                    command.getAsJsonObject("body").deepCopy().apply {
                        addProperty("id", resolve(commands, id(command, "localId")))
                    }
                }

        // Order matters: each command works on the quantity left by the commands before it.
        commands.forEach { command ->
            if (command.get("operationId").asString in included) return@forEach
            val kind = command.get("kind").asString
            val body = command.getAsJsonObject("body")
            val resource = kind.substringBefore('.')
            val resourceId = id(command, "resourceId")
            val localId = id(command, "localId")

            if (
                kind == "stock-adjustments.create" &&
                resolve(commands, id(body, "warehouseId")) == warehouse &&
                resolve(commands, id(body, "productId")) == product &&
                id(body, "condition") == condition
            ) {
                // An adjustment sets an absolute quantity and discards everything counted before
                // it, including earlier transfers. Later commands still apply on top of it.
                quantity = decimal(body, "targetQuantity")
            }

            // A transfer whose source and destination both match subtracts and then adds, a net
            // change of zero.
            if (kind == "stock-transfers.create") {
                if (resolve(commands, id(body, "productId")) == product) {
                    if (
                        resolve(commands, id(body, "sourceWarehouseId")) == warehouse &&
                        id(body, "sourceCondition") == condition
                    ) quantity = quantity.subtract(decimal(body, "quantity"))
                    if (
                        resolve(commands, id(body, "destinationWarehouseId")) == warehouse &&
                        id(body, "destinationCondition") == condition
                    ) quantity = quantity.add(decimal(body, "quantity"))
                }
            }

            // Only these four resources are tracked as documents. Any other kind stops here.
            if (resource !in setOf(
                    "sales-invoices",
                    "sales-deliveries",
                    "purchase-invoices",
                    "sales-returns"
                )
            ) return@forEach

            // Looks first in replayed state by the raw resource id, then in the packet entry under
            // the resolved id, taking its "data".
            val existing: JsonObject? = documents["$resource/$resourceId"]
                ?: entries.getAsJsonObject("$resource/${resolve(commands, resourceId)}")?.getAsJsonObject("data")
            val next = when {
                // A created document gets status 1 and moves no stock until it is posted.
                kind.endsWith(".create") -> body.deepCopy().apply { addProperty("status", 1) }
                // Only a purchase-invoice update moves stock. It reverses the old lines if they
                // were posted, applies the new lines and marks the invoice posted. Other updates
                // reset to status 1.
                kind.endsWith(".update") -> body.deepCopy().also { updated ->
                    if (resource == "purchase-invoices") {
                        existing?.let { previous ->
                            if (id(previous, "status") == StatusPosted.toLong()) {
                                quantity = effect(product, products, warehouse, condition, quantity, commands, resource, previous, -1)
                            }
                        }
                        quantity = effect(product, products, warehouse, condition, quantity, commands, resource, updated, 1)
                    }
                    updated.addProperty("status", if (resource == "purchase-invoices") StatusPosted else 1)
                }
                kind.endsWith(".post") -> {
                    // Posting a document that is in neither the replayed state nor the packet is
                    // ignored.
                    val previous = existing ?: return@forEach
                    previous.deepCopy().apply {
                        // An already posted document is not applied again, so a repeated post
                        // moves no stock.
                        if (id(this, "status") != StatusPosted.toLong()) {
                            quantity = effect(product, products, warehouse, condition, quantity, commands, resource, this, 1)
                        }
                        addProperty("status", StatusPosted)
                    }
                }
                kind.endsWith(".cancel") -> {
                    val previous = existing ?: return@forEach
                    previous.deepCopy().apply {
                        // Only a posted document has stock to undo. Any cancelled document ends
                        // with status 3.
                        if (id(this, "status") == StatusPosted.toLong()) {
                            quantity = effect(product, products, warehouse, condition, quantity, commands, resource, this, -1)
                        }
                        addProperty("status", 3)
                    }
                }
                else -> null
            }
            if (next != null) {
                // Stored under the local id, the raw resource id and the resolved id, so a later
                // command that refers to any of these finds it.
                documents["$resource/$localId"] = next
                resourceId?.let { documents["$resource/$it"] = next }
                resolve(commands, resourceId)?.let { documents["$resource/$it"] = next }
            }
        }
        return quantity
    }

    // Applies the stock movement of a document's lines for the tracked product, warehouse and condition.
    private fun effect(
        product: Long?,
        products: List<JsonObject>,
        warehouse: Long?,
        condition: Long,
        quantity: BigDecimal,
        commands: List<JsonObject>,
        resource: String,
        document: JsonObject,
        multiplier: Int
    ): BigDecimal {
        fun id(source: JsonObject, key: String): Long? = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asLong
        fun decimal(source: JsonObject, key: String): BigDecimal = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asBigDecimal
            ?: BigDecimal.ZERO
        fun flag(source: JsonObject, key: String): Boolean = source.get(key)
            ?.takeUnless { it.isJsonNull }
            ?.asBoolean
            ?: false
        // Same id mapping as in quantity. A second command with the same localId returns the given
        // id at once.
        fun resolve(value: Long?): Long? {
            var create: JsonObject? = null
            var duplicate = false
            for (command in commands) {
                if (id(command, "localId") == value) {
                    if (duplicate) return value
                    duplicate = true
                    create = command
                }
            }
            return create?.getAsJsonObject("receipt")?.let { id(it, "id") } ?: value
        }

        // Purchase invoices without createsStockMovement leave the quantity unchanged. So do sales
        // invoices that carry either source delivery id.
        if (resource == "purchase-invoices" && !flag(document, "createsStockMovement")) return quantity
        if (
            resource == "sales-invoices" &&
            listOf("sourceSalesDeliveryNoteId", "sourceDeliveryId").any { id(document, it) != null }
        ) return quantity
        // Direction of stock per resource. A purchase invoice marked isReturn removes stock.
        val sign = when (resource) {
            "sales-invoices",
            "sales-deliveries" -> -1
            "purchase-invoices" -> if (flag(document, "isReturn")) -1 else 1
            "sales-returns" -> 1
            else -> return quantity
        }
        // Folds the lines into the running quantity. A missing lines array leaves it unchanged.
        return (document.getAsJsonArray("lines") ?: JsonArray()).fold(quantity) { total, item ->
            val line = item.asJsonObject
            val traked = resolve(id(line, "productId"))
            if (traked != product) return@fold total
            val product = products.firstOrNull { id(it, "id") == traked }
            // The product must be in the product list with type 1. Lines for unknown products are
            // skipped.
            if (id(product ?: return@fold total, "type") != 1L) return@fold total
            // A line without its own warehouseId uses the document's documentWarehouseId. Either
            // one is resolved to a server id.
            val lineWarehouse = resolve(
                id(line, "warehouseId") ?: document.get("documentWarehouseId")
                    ?.takeUnless { it.isJsonNull }
                    ?.asLong
            )
            val lineCondition = id(line, "stockCondition") ?: 1L
            if (lineWarehouse != warehouse || lineCondition != condition) return@fold total
            // Example: a sales-delivery line of 3 that is being posted (multiplier 1) adds 3 × (-1
            // × 1) = -3, and cancelling it (multiplier -1) adds +3.
            total.add(decimal(line, "quantity").multiply(BigDecimal(sign * multiplier)))
        }
    }
}
