/*
 * The server stand-in's answers for cash registers and their movements, day closings, expense and
 * supplier payments, personnel and web-store (B2C) orders. Writes under api/v1/commands/X are kept
 * with the records that api/v1/business/X reads; balances (with each register's collections and
 * payments), a register's day and the order workflow are computed from those stored records and what
 * the app sent.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.LocalDate

/**
 * Routes each request by its method and path segments, after storedPath has moved a command path
 * onto its business path, and returns an Answer, or null so that the generic resource handling
 * takes over. All state lives in the mutable row lists that rows hands out, and these methods
 * change them in place; ids come from newId. A register's balance is never stored: withBalance
 * recomputes it on every read from the opening, movements, collections and payments. Transfers,
 * reversals and closings therefore only append movements.
 */
object CashMarketStubs {
    private const val BUSINESS = "api/v1/business/"
    private const val COMMANDS = "api/v1/commands/"
    private val stored = setOf("cash-registers", "payments", "supplier-payments", "personnel", "cash-closings")
    private val owned = stored + setOf("cash-dashboard", "cash-transfers", "cash-transactions", "payment-options", "supplier-payment-options", "market-orders")

    class Answer(val code: Int, val body: JsonElement)

    fun handles(path: String) = path.removePrefix(BUSINESS).removePrefix(COMMANDS).substringBefore('/') in owned &&
        (path.startsWith(BUSINESS) || path.startsWith(COMMANDS))

    /** Where a write to one of these resources is kept: beside the records the app reads. */
    fun storedPath(path: String): String {
        val rest = path.removePrefix(COMMANDS)
        return if (path.startsWith(COMMANDS) && rest.substringBefore('/') in stored) BUSINESS + rest else path
    }

    /** A day closing's print page (`kasa-yonetimi/gun-sonu/{id}/yazdir`). */
    val closingPrint = Regex("kasa-yonetimi/gun-sonu/(\\d+)/yazdir")

    /** The stored day closing's print sheet: its registers, the counted and system balances and what was handed over. */
    fun closingSheet(path: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): String? {
        val closing = rows(BUSINESS + "cash-closings").find { it.text("id") == closingPrint.matchEntire(path)?.groupValues?.get(1) } ?: return null
        val fields = listOf("Kasa" to "from", "Teslim kasası" to "to", "Sayılan" to "countedBalanceTry", "Sistem bakiyesi" to "systemBalanceTry", "Fark" to "differenceTry", "Teslim edilen" to "amount")
        return "<html><body><main data-print-sheet data-paper-mode=\"${query["paper"] ?: "a4"}\"><h1>Gün sonu ${closing.text("date")}</h1><table>" +
            fields.joinToString("") { (label, key) -> "<tr><td>$label</td><td>${closing.text(key)}</td></tr>" } + "</table></main></body></html>"
    }

    /** The answer for a path whose shape is computed here, or null for the generic resource. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Answer? {
        val parts = storedPath(path).removePrefix(BUSINESS).removePrefix(COMMANDS).split('/')
        val sent = body as? JsonObject ?: JsonObject()
        val registers = rows(BUSINESS + "cash-registers")
        fun register(id: String?) = registers.find { it.text("id") == id }
        return when {
            method == "GET" && parts == listOf("cash-dashboard") -> ok(dashboard(query, rows))
            method == "POST" && parts == listOf("cash-registers") -> ok(sent.deepCopy().apply {
                val id = newId()
                addProperty("id", id)
                addProperty("code", "KS-$id")
                addProperty("isActive", true)
                addProperty("rowVersion", "1")
                addProperty("opening", sent.text("openingBalanceTry").ifBlank { "0" })
                registers += this
            }, 201)
            method == "GET" && parts.size == 3 && parts[0] == "cash-registers" ->
                register(parts[1])?.let { ok(withBalance(it, rows)) } ?: message(404, "Kasa bulunamadı.")
            parts.size == 2 && parts[0] == "cash-registers" && method == "PUT" -> register(parts[1])?.let { found ->
                val moved = movements(rows).any { it.text("cashRegisterId") == parts[1] }
                if (moved && sent.text("currencyCode") != found.text("currencyCode")) return message(400, "Hareketi olan kasanın para birimi değiştirilemez.")
                sent.entrySet().forEach { (key, value) -> if (key != "rowVersion") found.add(key, value) }
                found.addProperty("rowVersion", (found.text("rowVersion").toIntOrNull() ?: 1) + 1)
                ok(found)
            } ?: message(404, "Kasa bulunamadı.")
            method == "POST" && parts.size == 3 && parts[0] == "cash-registers" && parts[2] == "delete" -> register(parts[1])?.let { found ->
                if (found.bool("isDefault") || movements(rows).any { it.text("cashRegisterId") == parts[1] }) {
                    return message(400, "Yalnız kullanılmamış ve varsayılan olmayan kasalar silinebilir.")
                }
                registers.remove(found)
                ok(JsonObject())
            } ?: message(404, "Kasa bulunamadı.")
            method == "POST" && parts.size == 3 && parts[0] == "cash-registers" && parts[2] == "entries" -> register(parts[1])?.let { found ->
                val amount = sent.decimal("amount")
                if (amount.signum() <= 0) return message(400, "Tutar sıfırdan büyük olmalıdır.")
                ok(move(rows, newId, found, if (sent.bool("isIncoming")) amount else amount.negate(), sent.text("description").ifBlank { if (sent.bool("isIncoming")) "Para girişi" else "Para çıkışı" }))
            } ?: message(404, "Kasa bulunamadı.")
            method == "POST" && parts == listOf("cash-transfers") -> {
                val source = register(sent.text("sourceRegisterId"))
                val target = register(sent.text("targetRegisterId"))
                val amount = sent.decimal("amount")
                when {
                    source == null || target == null || source === target -> message(400, "Kaynak ve hedef kasa farklı olmalıdır.")
                    source.text("currencyCode") != target.text("currencyCode") -> message(400, "Aynı para biriminde başka aktif kasa bulunmuyor.")
                    amount.signum() <= 0 -> message(400, "Tutar sıfırdan büyük olmalıdır.")
                    else -> {
                        move(rows, newId, source, amount.negate(), "Transfer → ${target.text("name")}")
                        ok(move(rows, newId, target, amount, "Transfer ← ${source.text("name")}"))
                    }
                }
            }
            method == "POST" && parts.size == 3 && parts[0] == "cash-transactions" && parts[2] == "reverse" -> {
                val original = movements(rows).find { it.text("id") == parts[1] } ?: return message(404, "Hareket bulunamadı.")
                if (original.bool("isReversed")) return message(400, "Hareket zaten geri alındı.")
                original.addProperty("isReversed", true)
                val counter = move(rows, newId, register(original.text("cashRegisterId")) ?: return message(404, "Kasa bulunamadı."),
                    original.decimal("amount").negate(), "Ters kayıt: ${original.text("description")}")
                counter.addProperty("isReversed", true)
                ok(counter)
            }
            method == "POST" && parts == listOf("cash-closings") -> {
                val source = register(sent.text("cashRegisterId"))
                val target = register(sent.text("targetCashRegisterId"))
                val counted = sent.decimal("countedBalanceTry")
                val retained = sent.decimal("retainedBalanceTry")
                val delivered = counted - retained
                if (source == null || target == null || delivered.signum() < 0 || retained.signum() < 0) return message(400, "Gün sonu bilgileri geçersiz.")
                // The source keeps what was retained; the target receives the counted cash less that.
                val current = withBalance(source, rows).decimal("balance")
                if ((retained - current).signum() != 0) move(rows, newId, source, retained - current, "Gün sonu devri")
                if (delivered.signum() > 0) move(rows, newId, target, delivered, "Gün sonu devri")
                ok(JsonObject().apply {
                    addProperty("id", newId())
                    addProperty("cashRegisterId", source.text("id"))
                    addProperty("date", sent.text("date"))
                    addProperty("from", source.text("name"))
                    addProperty("to", target.text("name"))
                    addProperty("countedBalanceTry", counted.toPlainString())
                    addProperty("systemBalanceTry", current.toPlainString())
                    addProperty("differenceTry", (counted - current).toPlainString())
                    addProperty("amount", delivered.toPlainString())
                    addProperty("created", LocalDate.now().toString())
                    rows(BUSINESS + "cash-closings") += this
                }, 201)
            }
            method == "GET" && parts == listOf("payment-options") -> ok(JsonObject().apply {
                add("registers", choices(registers.filter { it.bool("isActive", true) }))
                add("personnel", JsonArray().apply {
                    rows(BUSINESS + "personnel").forEach { add(JsonObject().apply { add("id", it.get("id")); addProperty("name", "${it.text("firstName")} ${it.text("lastName")}") }) }
                })
            })
            method == "POST" && parts == listOf("payments") -> payment(JsonObject().apply { addProperty("id", newId()); addProperty("canUpdate", true); addProperty("canReverse", true) }, sent, rows)
                ?.let { it.addProperty("date", LocalDate.now().toString()); rows(BUSINESS + "payments") += it; ok(it, 201) } ?: message(400, "Kasa bulunamadı.")
            method == "PUT" && parts.size == 2 && parts[0] == "payments" -> rows(BUSINESS + "payments").find { it.text("id") == parts[1] }?.let { found ->
                if (!found.bool("canUpdate")) return message(400, "Ödeme değiştirilemez.")
                payment(found, sent, rows)?.let(::ok) ?: message(400, "Kasa bulunamadı.")
            } ?: message(404, "Ödeme bulunamadı.")
            method == "POST" && parts.size == 3 && parts[0] == "payments" && parts[2] == "reverse" -> rows(BUSINESS + "payments").find { it.text("id") == parts[1] }?.let { found ->
                if (found.bool("isReversed")) return message(400, "Ödeme zaten ters kayda alındı.")
                found.addProperty("isReversed", true)
                found.addProperty("canUpdate", false)
                found.addProperty("canReverse", false)
                ok(found)
            } ?: message(404, "Ödeme bulunamadı.")
            method == "GET" && parts == listOf("supplier-payment-options") -> ok(JsonObject().apply {
                add("suppliers", choices(rows(BUSINESS + "suppliers")))
                add("registers", choices(registers.filter { it.bool("isActive", true) }))
            })
            method == "POST" && parts == listOf("supplier-payments") -> {
                val id = newId()
                supplierPayment(JsonObject().apply { addProperty("id", id); addProperty("paymentNumber", "TO-$id"); addProperty("paymentDate", LocalDate.now().toString()); addProperty("date", LocalDate.now().toString()); addProperty("status", 1) }, sent, rows)
                    ?.let { rows(BUSINESS + "supplier-payments") += it; ok(it, 201) } ?: message(400, "Tedarikçi veya kasa bulunamadı.")
            }
            parts.size >= 2 && parts[0] == "supplier-payments" -> {
                val found = rows(BUSINESS + "supplier-payments").find { it.text("id") == parts[1] } ?: return message(404, "Ödeme bulunamadı.")
                val cancelled = found.text("status") == "2"
                when {
                    method == "GET" && parts.getOrNull(2) == "detail" -> ok(JsonObject().apply {
                        add("payment", found.deepCopy().apply { addProperty("canUpdate", !cancelled); addProperty("canCancel", !cancelled) })
                        addProperty("remainingTry", "0")
                        addProperty("canEdit", !cancelled)
                        addProperty("canCancel", !cancelled)
                    })
                    method == "GET" -> ok(found)
                    cancelled -> message(400, "Ödeme zaten iptal edildi.")
                    method == "PUT" -> supplierPayment(found, sent, rows)?.let(::ok) ?: message(400, "Tedarikçi veya kasa bulunamadı.")
                    parts.getOrNull(2) == "cancel" && sent.text("reason").isBlank() -> message(400, "İptal nedeni gereklidir.")
                    parts.getOrNull(2) == "cancel" -> {
                        found.addProperty("status", 2)
                        found.addProperty("cancellationReason", sent.text("reason"))
                        ok(found)
                    }
                    else -> null
                }
            }
            method == "GET" && parts == listOf("market-orders", "shipping-carriers") -> ok(JsonObject().apply {
                add("carriers", JsonArray().apply { listOf("Yurtiçi Kargo", "Aras Kargo", "MNG Kargo").forEach { add(it) } })
            })
            method == "POST" && parts.size == 3 && parts[0] == "market-orders" ->
                rows(BUSINESS + "market-orders").find { it.text("id") == parts[1] || it.text("publicId") == parts[1] }?.let { marketAction(it, parts[2], sent) }
                    ?: message(404, "Sipariş bulunamadı.")
            method == "GET" && parts.size == 3 && parts[0] == "market-orders" && parts[2] == "geliver-label" ->
                rows(BUSINESS + "market-orders").find { it.text("id") == parts[1] || it.text("publicId") == parts[1] }?.let(::geliverLabel) ?: message(404, "Sipariş bulunamadı.")
            method == "GET" && parts.size == 2 && parts[0] == "market-orders" ->
                rows(BUSINESS + "market-orders").find { it.text("id") == parts[1] || it.text("publicId") == parts[1] }?.let(::ok) ?: message(404, "Sipariş bulunamadı.")
            else -> null
        }
    }

    /** The registers with their balances; with registerId, that register's movements and closings between from and to. */
    private fun dashboard(query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val all = rows(BUSINESS + "cash-registers")
        add("registers", JsonArray().apply { all.forEach { add(withBalance(it, rows)) } })
        val id = query["registerId"] ?: return@apply
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty()
        fun inRange(day: String) = (from.isBlank() || day >= from) && (to.isBlank() || day <= to)
        val shown = movements(rows).filter { it.text("cashRegisterId") == id && inRange(it.text("date")) }
        add("transactions", JsonArray().apply { shown.forEach { add(it) } })
        addProperty("dayTotal", shown.fold(BigDecimal.ZERO) { sum, row -> sum + row.decimal("amount") }.toPlainString())
        add("closings", JsonArray().apply { rows(BUSINESS + "cash-closings").filter { it.text("cashRegisterId") == id && inRange(it.text("date")) }.forEach { add(it) } })
    }

    private fun movements(rows: (String) -> MutableList<JsonObject>) = rows(BUSINESS + "cash-transactions")

    /**
     * The register with its balance: its opening and movements, plus the collections taken into it, less the
     * expense and supplier payments made from it (cancelled and reversed ones left out).
     */
    private fun withBalance(register: JsonObject, rows: (String) -> MutableList<JsonObject>) = register.deepCopy().apply {
        val id = register.text("id")
        fun sum(kind: String, key: String, stands: (JsonObject) -> Boolean) =
            rows(BUSINESS + kind).filter { it.text(key) == id && stands(it) }.fold(BigDecimal.ZERO) { sum, row -> sum + row.decimal("amount") }
        val moved = movements(rows).filter { it.text("cashRegisterId") == id }.fold(register.decimal("opening")) { sum, row -> sum + row.decimal("amount") }
        val collected = sum("collections", "cashRegisterId") { !it.bool("isCancelled") }
        val paid = sum("payments", "cashRegisterId") { !it.bool("isReversed") } + sum("supplier-payments", "financialAccountId") { it.text("status") != "2" }
        addProperty("balance", (moved + collected - paid).toPlainString())
    }

    private fun move(rows: (String) -> MutableList<JsonObject>, newId: () -> Long, register: JsonObject, amount: BigDecimal, description: String) = JsonObject().apply {
        addProperty("id", newId())
        addProperty("cashRegisterId", register.text("id"))
        addProperty("kind", if (amount.signum() >= 0) "Giriş" else "Çıkış")
        addProperty("amount", amount.toPlainString())
        addProperty("type", if (amount.signum() >= 0) 1 else 2)
        addProperty("credit", amount.max(BigDecimal.ZERO).toPlainString())
        addProperty("debit", amount.negate().max(BigDecimal.ZERO).toPlainString())
        addProperty("description", description)
        addProperty("date", LocalDate.now().toString())
        addProperty("created", LocalDate.now().toString())
        movements(rows) += this
    }

    /** Writes an expense payment's sent fields into record; null when its register is unknown. */
    private fun payment(record: JsonObject, sent: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject? {
        val register = rows(BUSINESS + "cash-registers").find { it.text("id") == sent.text("cashRegisterId") } ?: return null
        sent.entrySet().forEach { (key, value) -> record.add(key, value) }
        record.addProperty("cashRegisterName", register.text("name"))
        rows(BUSINESS + "personnel").find { it.text("id") == sent.text("personnelId") }?.let {
            record.addProperty("personnelName", "${it.text("firstName")} ${it.text("lastName")}")
        }
        return record
    }

    /** Writes a supplier payment's sent fields into record, with its TL amount; null when supplier or register is unknown. */
    private fun supplierPayment(record: JsonObject, sent: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject? {
        val supplier = rows(BUSINESS + "suppliers").find { it.text("id") == sent.text("supplierId") } ?: return null
        val register = rows(BUSINESS + "cash-registers").find { it.text("id") == sent.text("financialAccountId") } ?: return null
        sent.entrySet().forEach { (key, value) -> record.add(key, value) }
        val amountTry = sent.decimal("amount") * sent.decimal("exchangeRate").let { if (it.signum() == 0) BigDecimal.ONE else it }
        record.addProperty("supplierName", supplier.text("name"))
        record.addProperty("supplierCode", supplier.text("code"))
        record.addProperty("financialAccountName", register.text("name"))
        record.addProperty("currencyCode", sent.text("currency"))
        record.addProperty("sourceAmount", sent.text("amount"))
        record.addProperty("amountTry", amountTry.toPlainString())
        record.addProperty("allocatedTry", "0")
        record.addProperty("unallocatedTry", amountTry.toPlainString())
        record.addProperty("note", sent.text("notes"))
        return record
    }

    /** One step of a web-store order's workflow, refused when the order's state does not allow it. */
    private fun marketAction(order: JsonObject, action: String, sent: JsonObject): Answer {
        val paid = order.text("status") == "Paid"
        val fulfillment = order.text("fulfillmentStatus")
        val returnRequest = order.getAsJsonObject("returnRequest")
        fun refuse() = message(409, "Sipariş bu adıma uygun değil.")
        when (action) {
            "prepare" -> if (paid && fulfillment == "Pending") order.addProperty("fulfillmentStatus", "Preparing") else return refuse()
            "ship" -> if (paid && fulfillment == "Preparing" && !order.bool("storePickup")) {
                order.addProperty("fulfillmentStatus", "Shipped")
                order.addProperty("shippingCarrier", sent.text("carrier"))
                order.addProperty("trackingNumber", sent.text("trackingNumber"))
            } else return refuse()
            "deliver" -> if (paid && fulfillment in setOf("Preparing", "Shipped")) order.addProperty("fulfillmentStatus", "Delivered") else return refuse()
            "cancel-and-refund" -> if (fulfillment != "Delivered") {
                order.addProperty("status", "Cancelled")
                order.addProperty("fulfillmentStatus", "Cancelled")
            } else return refuse()
            "retry-integration" -> order.addProperty("integrationStatus", "Completed")
            "refresh-geliver" -> if (order.bool("geliverEnabled") && !order.bool("storePickup")) order.add("geliverShipment", geliverShipment(order)) else return refuse()
            "approve-return", "reject-return", "complete-return-refund" -> {
                if (returnRequest == null) return refuse()
                if (action == "reject-return" && sent.text("note").isBlank()) return message(400, "Red nedeni gereklidir.")
                returnRequest.addProperty("status", mapOf("approve-return" to "Approved", "reject-return" to "Rejected", "complete-return-refund" to "Refunded").getValue(action))
                returnRequest.addProperty("note", sent.text("note"))
            }
            else -> return refuse()
        }
        return ok(order)
    }

    /** What Geliver knows of a cargo order: its label is bought once the order is paid and being prepared. */
    private fun geliverShipment(order: JsonObject) = JsonObject().apply {
        val ready = order.text("status") == "Paid" && order.text("fulfillmentStatus") in setOf("Preparing", "Shipped", "Delivered")
        val number = order.text("orderNumber").filter { it.isDigit() }
        addProperty("state", if (ready) "LabelReady" else "Waiting")
        addProperty("hasLabel", ready)
        addProperty("testMode", false)
        addProperty("shipmentId", "GLV-" + order.text("orderNumber"))
        if (ready) addProperty("trackingNumber", "GL$number")
        addProperty("checkedAtUtc", java.time.Instant.now().toString())
    }

    /** The order's label: a one-page PDF of its number, customer and tracking number on the label host (https). */
    private fun geliverLabel(order: JsonObject): Answer {
        val shipment = order.getAsJsonObject("geliverShipment")?.takeIf { it.bool("hasLabel") } ?: return message(409, "Kargo etiketi henüz hazır değil.")
        val label = JsonObject().apply {
            addProperty("orderNumber", order.text("orderNumber")); addProperty("customerName", order.text("customerName"))
            addProperty("shipmentId", shipment.text("shipmentId")); addProperty("trackingNumber", shipment.text("trackingNumber"))
        }
        return ok(JsonObject().apply { addProperty("url", LabelHost.publish(order.text("publicId") + ".pdf", ReportExportStub.file(listOf(label), "pdf"))) })
    }

    private fun choices(rows: List<JsonObject>) = JsonArray().apply {
        rows.forEach { row -> add(JsonObject().apply { addProperty("id", row.text("id").toLongOrNull() ?: 0); addProperty("name", row.text("name")) }) }
    }

    private fun ok(body: JsonElement, code: Int = 200) = Answer(code, body)
    private fun message(code: Int, text: String) = Answer(code, JsonObject().apply { addProperty("message", text) })
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.bool(key: String, default: Boolean = false) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: default
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
}
