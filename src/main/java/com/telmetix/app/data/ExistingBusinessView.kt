/*
 * Builds the business view from `businessViewPacket` and then overlays each queued command whose
 * `operationId` the packet does not already list in `includedOperations`. The commands are handled
 * in queue order, and `rowsByKey` carries the latest row for a resource from one command to the
 * next, so a create and a later update of the same row stack up. Every row built this way is
 * written into the view's detail entries and into its dataset list. Device rows are then swapped
 * into object-valued detail entries, stock-balance rows are added for new stock keys and all
 * quantities are recomputed, and `projectBusinessCash` runs last on the finished view.
 */
package com.telmetix.app.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * Overlays the queued local commands onto the business view packet, so that rows created or
 * changed on the device appear in the lists, the detail entries and the stock balances.
 */
fun existingBusinessView(
    packet: JsonObject,
    commands: List<JsonObject>,
): JsonObject {
    val view = businessViewPacket(packet, commands)
    // `entries` is the view's own map and is changed in place, while the source rows and
    // classifications below are always read from the untouched `packet` entries.
    val entries = view.getAsJsonObject("entries")
    // Operations already listed here are treated as part of the packet, so replaying them would
    // apply them twice.
    val included = packet.getAsJsonArray("includedOperations")?.map { it.asString }.orEmpty().toSet()
    val rowsByKey = mutableMapOf<String, JsonObject>()
    // Keyed by "dataset/id", so a later command that targets a local or server id finds the row an
    // earlier command built, not the stale packet copy.
    commands.filterNot { textOf(it, "operationId") in included }.forEach { command ->
        val kind = textOf(command, "kind")
        // Maps the kind prefix to a dataset: for example, "sales-orders.update" gives
        // "sales-orders", while "service-parts.create" is filed under sales orders.
        val dataset = if (kind == "service-parts.create") "sales-orders" else kind.substringBefore('.')
        val localId = idOf(command, "localId")
        val resourceId = idOf(command, "resourceId")
        // When `resourceId` names another command's `localId` and that command has a receipt, the
        // server id is used. For example, `resourceId` -5 with a receipt id of 812 gives
        // `resource` 812; without a match or a receipt it stays -5.
        val resource =
            commands.firstOrNull { idOf(it, "localId") == resourceId }
                ?.getAsJsonObject("receipt")
                ?.get("id")?.asLong ?: resourceId
        // A `resourceId` of 0 means the command targets no existing row, so it starts from an
        // empty object.
        val source =
            if (resourceId != 0L)
                rowsByKey["$dataset/$resourceId"]
                    ?: rowsByKey["$dataset/$resource"]
                    ?: packet
                        .getAsJsonObject("entries")
                        .getAsJsonObject("$dataset/$resource")
                        ?.getAsJsonObject("data")
            else null
        // The source is deep-copied so that changes to the row never touch the packet or the
        // earlier overlay row.
        val row = source?.deepCopy() ?: JsonObject()
        // Only create and update commands carry field values; other kinds only set flags on the
        // source row.
        if (kind.endsWith(".create") || kind.endsWith(".update")) {
            command.getAsJsonObject("body").entrySet().forEach { (name, value) ->
                row.add(name, value.deepCopy())
            }
        }
        // Fields from the packet's market classification fill only the gaps and never override the
        // body.
        if (dataset == "products") {
            val classification =
                packet
                    .getAsJsonObject("entries")
                    .getAsJsonObject("$dataset/$resource")
                    ?.get("marketClassification")
                    ?.takeIf(JsonElement::isJsonObject)
                    ?.asJsonObject
            classification?.entrySet()?.forEach { (name, value) ->
                if (!row.has(name)) row.add(name, value.deepCopy())
            }
            val body = command.getAsJsonObject("body")
            val market = body?.get("market")?.takeIf(JsonElement::isJsonObject)?.asJsonObject
            if (market != null) {
                // The shipping and new-product fields are cleared first, so values that the new
                // `market` object leaves out do not linger from the source.
                listOf(
                    "shippingLengthCm",
                    "shippingWidthCm",
                    "shippingHeightCm",
                    "shippingWeightKg",
                    "newProductFrom",
                    "newProductTo"
                ).forEach { name ->
                    row.remove(name)
                }
                market.entrySet().forEach { (name, value) ->
                    row.add(name, value.deepCopy())
                }
                if (!market.has("isNewProduct")) {
                    row.addProperty("isNewProduct", false)
                }
            }
        }
        // Series rows come from the packet entry only when neither the source nor the body
        // supplied them.
        if (dataset == "products" && !row.has("seriesRows")) {
            packet
                .getAsJsonObject("entries")
                .getAsJsonObject("$dataset/$resource")
                ?.get("seriesRows")
                ?.let { row.add("seriesRows", it.deepCopy()) }
        }
        // An empty row means there was no source row and no body, for example a cancel for an
        // unknown resource, and nothing is written.
        if (row.size() != 0) {
            // Defaults run before the fields below, so those checks see "" or 0 instead of a
            // missing key; `grandTotal` and `amountTry` are then replaced further down for
            // payments.
            applyDefaults(row)
            // The row always takes the device id, even when it updates a server row; the server id
            // survives only as a lookup key.
            row.addProperty("id", localId)
            row.addProperty("rowVersion", "local:${textOf(command, "operationId")}")
            // The row stays pending until the command has a receipt.
            row.addProperty("pending", !command.has("receipt"))
            row.addProperty(
                "syncState",
                when {
                    // The review flag wins over a receipt, and a receipt wins over the default
                    // label.
                    command.get("review")?.asBoolean == true -> "İnceleme bekliyor"
                    command.has("receipt") -> "Sunucuya yazıldı"
                    else -> "Gönderim bekliyor"
                },
            )
            // Takes the first non-null date field in this order, or "" when none is set, and
            // stores it as `date` so that every dataset shares one field.
            val date =
                listOf(
                    "date",
                    "orderDate",
                    "documentDate",
                    "returnDate",
                    "collectionDate",
                    "paymentDate"
                ).firstNotNullOfOrNull { name ->
                    row.get(name)
                        ?.takeIf { !it.isJsonNull }
                        ?.asString
                }
                    ?: ""
            row.addProperty("date", date)
            if (!row.has("dueDate")) row.addProperty("dueDate", date)
            row.addProperty("publicId", textOf(command, "operationId"))
            // Picks the number field this dataset uses; any other dataset falls back to
            // `documentNumber`.
            val number =
                when (dataset) {
                    "purchase-invoices" -> "supplierInvoiceNumber"
                    "supplier-payments" -> "paymentNumber"
                    "sales-orders" -> "orderNumber"
                    "sales-returns" -> "returnNumber"
                    "collections" -> "collectionNumber"
                    else -> "documentNumber"
                }
            // A blank number gets a device label, for example "Cihaz 3" for `localId` -3. The
            // check is on blank because `applyDefaults` has already set `number` to "".
            if (textOf(row, number).isBlank()) row.addProperty(number, "Cihaz ${-localId}")
            if (textOf(row, "number").isBlank()) row.addProperty("number", textOf(row, number))
            // Names are looked up in the view's lists, which already hold rows from earlier
            // commands; an id with no match gives "".
            if (idOf(row, "customerId") != 0L) {
                row.addProperty(
                    "customerName",
                    nameOf(entries, "customers", idOf(row, "customerId")),
                )
                row.addProperty(
                    "customerCode",
                    rowsOf(entries, "customers")
                        .firstOrNull { idOf(it, "id") == idOf(row, "customerId") }
                        ?.get("code")
                        ?.asString
                        ?: "",
                )
            }
            if (idOf(row, "supplierId") != 0L) {
                row.addProperty(
                    "supplierName",
                    nameOf(entries, "suppliers", idOf(row, "supplierId")),
                )
            }
            if (idOf(row, "cashRegisterId") != 0L) {
                row.addProperty(
                    "registerName",
                    nameOf(entries, "cash-registers", idOf(row, "cashRegisterId")),
                )
                row.addProperty("cashRegisterName", textOf(row, "registerName"))
            }
            if (dataset == "products") {
                val unit = rowsOf(entries, "units").firstOrNull { idOf(it, "id") == idOf(row, "unitOfMeasureId") }
                row.addProperty("unitName", unit?.get("name")?.asString ?: "")
                row.addProperty("unitSymbol", unit?.get("symbol")?.asString ?: "")
                // A blank code or the "AUTO" placeholder is swapped for the same device label that
                // numbers use.
                if (textOf(row, "code").isBlank() || textOf(row, "code") == "AUTO") {
                    row.addProperty("code", "Cihaz ${-localId}")
                }
                if (!row.has("standardCost")) row.addProperty("standardCost", 0)
            }
            if (dataset in setOf("payments", "collections", "supplier-payments")) {
                val amount = row.get("amount") ?: row.get("sourceAmount")
                val amountValue = amount?.asBigDecimal ?: BigDecimal.ZERO
                val rate = row.get("exchangeRate")?.asBigDecimal ?: BigDecimal.ONE
                // Example: amount 100 at exchangeRate 32.5 gives amountTry 3250. The unallocated
                // part is amountTry less allocatedTry, which defaults to 0.
                row.addProperty("amountTry", amountValue * rate)
                row.addProperty(
                    "unallocatedTry",
                    row.get("amountTry").asBigDecimal -
                        (row.get("allocatedTry")?.takeIf { !it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO),
                )
                // The lists read the amount as the server names it (sourceAmount), not a document total.
                if (!row.has("sourceAmount")) row.addProperty("sourceAmount", amountValue)
                // `grandTotal` from the defaults is dropped here; the line near the end puts it
                // back only when the command has an `expectedTotal`.
                row.remove("grandTotal")
            }
            // Fixed status codes: post gives 2, and cancel gives 3, except for supplier payments,
            // which get 2.
            if (kind.endsWith(".post")) row.addProperty("status", 2)
            if (kind.endsWith(".cancel")) {
                row.addProperty("status", if (dataset == "supplier-payments") 2 else 3)
                row.addProperty("isCancelled", true)
            }
            if (kind.endsWith(".reverse")) row.addProperty("isReversed", true)
            if (kind.endsWith(".delete")) row.addProperty("isActive", false)
            // The lines are changed in place inside the copied row. Each gets a negative id, -1,
            // -2 and so on, by position.
            row.getAsJsonArray("lines")?.forEachIndexed { index, element ->
                val line = element.asJsonObject
                val product = rowsOf(entries, "products").firstOrNull { idOf(it, "id") == idOf(line, "productId") }
                line.addProperty("id", -(index + 1))
                line.addProperty("productName", product?.get("name")?.asString ?: "")
                line.addProperty("productCode", product?.get("code")?.asString ?: "")
                line.addProperty("unitSymbol", product?.get("unitSymbol")?.asString ?: "")
                listOf("baseSalesPrice", "conditionPrice", "enteredUnitPrice").forEach {
                    if (!line.has(it)) {
                        // A missing price falls back to `manualUnitPrice`, then `unitPrice`, then
                        // `unitPriceExcludingVat`, then 0.
                        line.add(it, (line.get("manualUnitPrice") ?: line.get("unitPrice") ?: line.get("unitPriceExcludingVat") ?: com.google.gson.JsonPrimitive(0)).deepCopy())
                    }
                }
                listOf("netAmount", "vatAmount", "lineTotal", "vatRate", "manualDiscountRate", "discountRate").forEach {
                    if (!line.has(it)) line.addProperty(it, 0)
                }
            }
            // `expectedTotal` overrides any total from the body or the defaults.
            command.get("expectedTotal")?.let { row.add("grandTotal", it.deepCopy()) }
            // A stock transfer holds one product, so its single line is built from the row's own
            // fields.
            if (dataset == "stock-transfers") {
                row.addProperty("postedAtUtc", textOf(command, "createdAtUtc"))
                row.addProperty(
                    "sourceWarehouse",
                    nameOf(entries, "warehouses", idOf(row, "sourceWarehouseId")),
                )
                row.addProperty(
                    "destinationWarehouse",
                    nameOf(entries, "warehouses", idOf(row, "destinationWarehouseId")),
                )
                row.addProperty("productSummary", nameOf(entries, "products", idOf(row, "productId")))
                row.addProperty("lineCount", 1)
                row.addProperty("status", 1)
                // The copy is taken before `lines` is added, so the line does not hold itself.
                val line = row.deepCopy()
                line.addProperty("productName", nameOf(entries, "products", idOf(row, "productId")))
                line.addProperty(
                    "productCode",
                    rowsOf(entries, "products")
                        .firstOrNull { idOf(it, "id") == idOf(row, "productId") }
                        ?.get("code")
                        ?.asString
                        ?: "",
                )
                row.add("lines", com.google.gson.JsonArray().also { it.add(line) })
            }
            // Registered under all three ids, so a later command can reach this row through any of
            // them.
            rowsByKey["$dataset/$localId"] = row
            rowsByKey["$dataset/$resourceId"] = row
            rowsByKey["$dataset/$resource"] = row
            // Both detail entries share the same row object. No detail entry is written for
            // `resource` when it differs from `resourceId`.
            entries.add(
                "$dataset/$localId",
                com.google.gson.JsonObject().also { it.add("data", row) },
            )
            if (resourceId != 0L) {
                entries.add(
                    "$dataset/$resourceId",
                    com.google.gson.JsonObject().also { it.add("data", row) },
                )
            }
            // Creates the dataset list when the view has none.
            val group = entries.getAsJsonObject(dataset) ?: com.google.gson.JsonObject().also {
                it.add("data", com.google.gson.JsonArray())
                entries.add(dataset, it)
            }
            val data = group.getAsJsonArray("data")
            val ids = setOf(resourceId, resource, localId)
            // Walks backward so that each removal does not shift indices still to be visited. It
            // drops every list row with any of the three ids before adding this row once.
            for (index in data.size() - 1 downTo 0) if (idOf(data[index].asJsonObject, "id") in ids) data.remove(index)
            data.add(row.deepCopy())
        }
    }
    // A snapshot of the products list after the overlay, including device rows from earlier
    // commands.
    val affectedProducts = rowsOf(entries, "products")
    // Detail entries whose data is an object may embed product or register lists; any row with a
    // negative (device) id is removed from them and added back in its current form.
    entries.entrySet().forEach { (_, packet) ->
        val data = packet.asJsonObject.get("data")
            ?.takeIf(JsonElement::isJsonObject)
            ?.asJsonObject
            ?: return@forEach
        listOf("products", "registers", "cashRegisters").forEach { field ->
            val array = data.getAsJsonArray(field) ?: return@forEach
            // Both register fields are filled from the cash-registers list.
            val affected =
                if (field == "products") affectedProducts else rowsOf(entries, "cash-registers")
            affected
                .filter { idOf(it, "id") < 0 }
                .forEach {
                    for (index in array.size() - 1 downTo 0)
                        if (idOf(array[index].asJsonObject, "id") == idOf(it, "id")) array.remove(index)
                    array.add(it.deepCopy())
                }
        }
    }
    // Works on copies so that the view's balance rows stay unchanged until the list is replaced as
    // a whole.
    val balances = rowsOf(entries, "stock-balances").map { it.deepCopy() }.toMutableList()
    // Takes every queued stock create, including those already listed in `includedOperations`.
    commands
        .filter { textOf(it, "kind") in setOf("stock-adjustments.create", "stock-transfers.create") }
        .forEach { command ->
            val body = command.getAsJsonObject("body")
            // An adjustment touches one (warehouse, condition) key; a transfer touches its source
            // key and its destination key.
            val keys =
                if (textOf(command, "kind") == "stock-adjustments.create") {
                    listOf(idOf(body, "warehouseId") to idOf(body, "condition"))
                } else {
                    listOf(
                        idOf(body, "sourceWarehouseId") to idOf(body, "sourceCondition"),
                        idOf(body, "destinationWarehouseId") to idOf(body, "destinationCondition"),
                    )
                }
            keys.forEach { (warehouse, condition) ->
                val exists = balances.any {
                    idOf(it, "warehouseId") == warehouse &&
                        idOf(it, "productId") == idOf(body, "productId") &&
                        idOf(it, "condition") == condition
                }
                // Adds a balance row for a warehouse, product and condition that has none yet, so
                // that a stock move into a new place appears in the list.
                if (!exists) {
                    balances.add(
                        com.google.gson.JsonObject().apply {
                            // Each new id is unique because the list grows: with 4 balances the
                            // next id is -100004, then -100005.
                            addProperty("id", -100_000L - balances.size)
                            addProperty("warehouseId", warehouse)
                            addProperty("productId", idOf(body, "productId"))
                            addProperty("condition", condition)
                            addProperty("warehouseName", nameOf(entries, "warehouses", warehouse))
                            addProperty("productName", nameOf(entries, "products", idOf(body, "productId")))
                            addProperty("productCode", "")
                            addProperty("unitSymbol", "")
                        },
                    )
                }
            }
        }
    balances.forEach {
        // Every balance, old or new, gets its quantity from `BusinessStockProjection`, which is
        // given the original packet and the full command list.
        it.addProperty("quantity", BusinessStockProjection.quantity(packet, commands, it))
    }
    // The list is replaced only when the view already has a stock-balances dataset; otherwise the
    // balances built above are dropped.
    if (entries.has("stock-balances")) {
        entries.add(
            "stock-balances",
            com.google.gson.JsonObject().also {
                it.add("data", com.google.gson.JsonArray().also { array -> balances.forEach(array::add) })
            },
        )
    }
    // Runs after all rows are in place and changes `view` directly.
    projectBusinessCash(view, packet, commands)
    return view
}

/**
 * Gives "" for a missing key or a JSON null, so callers can test with `isBlank`.
 */
private fun textOf(obj: JsonObject, key: String): String =
    obj.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

/**
 * Gives 0 for a missing key or a JSON null, which is why 0 serves as "no id" throughout.
 */
private fun idOf(obj: JsonObject, key: String): Long =
    obj.get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0

/**
 * Returns the list's own objects, not copies, so changes to them reach the view; a missing dataset
 * gives an empty list.
 */
private fun rowsOf(obj: JsonObject, key: String): List<JsonObject> =
    obj.getAsJsonObject(key)
        ?.getAsJsonArray("data")
        ?.map { it.asJsonObject }
        ?: emptyList()

/**
 * Takes the name of the first row with a matching id, or "" when there is none.
 */
private fun nameOf(obj: JsonObject, key: String, id: Long): String =
    rowsOf(obj, key)
        .firstOrNull { idOf(it, "id") == id }
        ?.let { textOf(it, "name") }
        ?: ""

/**
 * Fills only keys that are absent; a key that is present but holds JSON null is kept as it is.
 */
private fun applyDefaults(obj: JsonObject) {
    listOf(
        "code", "name", "publicId", "number", "unitSymbol", "unitName",
        "registerName", "cashRegisterName", "customerCode", "customerName",
        "companyName", "supplierCode", "supplierName", "description",
        "note", "cancellationReason", "sourceWarehouse", "destinationWarehouse",
        "productSummary",
    ).forEach { if (!obj.has(it)) obj.addProperty(it, "") }
    listOf(
        "amountTry", "allocatedTry", "unallocatedTry", "remainingBalanceTry",
        "balanceTry", "balance", "netTotal", "vatTotal", "reservedCreditTry",
        "documentDiscountAmount", "grandTotal",
    ).forEach { if (!obj.has(it)) obj.addProperty(it, 0) }
    listOf(
        "isCancelled", "isReversed", "isReversal", "hasBeenConverted",
        "hasActiveConvertedDocument", "isWebOrder", "isDefault",
        "isWebOrderDefault", "isMarketplaceDefault", "isReturn",
    ).forEach { if (!obj.has(it)) obj.addProperty(it, false) }
    if (!obj.has("isActive")) obj.addProperty("isActive", true)
    if (!obj.has("currencyCode")) obj.addProperty("currencyCode", "TRY")
    if (!obj.has("exchangeRate")) obj.addProperty("exchangeRate", 1)
    if (!obj.has("status")) obj.addProperty("status", 1)
    if (!obj.has("allocations")) obj.add("allocations", com.google.gson.JsonArray())
}
