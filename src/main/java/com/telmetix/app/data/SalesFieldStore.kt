/*
 * Keeps a per-account, per-scope queue of field-sales commands (visit start, finish and cancel,
 * counts, sales, collections, returns, refunds, surveys) in FieldDayStore and merges it with the
 * server snapshot to build stock and cash views. Callers queue work through enqueue,
 * enqueueFinance or enqueueSurvey, and flush later sends the unacknowledged rows in stored order,
 * writing receipts, rejections or supersession back into the same list. Each read-modify-write of
 * the list runs as commands then save inside the object's monitor, because commands returns deep
 * copies that must be saved back whole. The stock and cash views layer pending commands and the
 * offline journal over the newest snapshot.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException

object SalesFieldStore {
    /**
     * Coroutine lock held for a whole flush, so two flushes never send the same pending rows at
     * once; the object's monitor alone cannot be held across suspending network calls.
     */
    private val sender = Mutex()

    fun snapshot(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
    ): JsonObject? {
        val store = FieldDayStore.get()
        val durable = store.business(base, scope, "sales-field-snapshot")
        // In online mode the stored server snapshot is always used, even when an offline document
        // exists.
        if (MobileUsagePolicy.online) return durable
        val offline = store.readKind(base, scope, permissions, "salesField")
        val offlineDocument = offline?.takeIf(JsonElement::isJsonObject)?.asJsonObject
        // The timestamps are compared as strings, so this only orders them correctly when both use
        // the same ISO layout; on a tie the offline document wins, and a missing durable snapshot
        // also falls back to it.
        return if (offlineDocument != null &&
            (durable == null || durable.sText("snapshotAtUtc") <= offlineDocument.sText("snapshotAtUtc"))
        ) offlineDocument else durable
    }

    suspend fun refresh(base: String, scope: MobileSessionScope) {
        // The mode is read before the call so the check below can spot a switch that happened
        // while the request was in flight.
        val requestedMode = MobileUsagePolicy.mode.value
        val document = ApiProvider.api.salesFieldOwn(
            if (requestedMode == MobileUsageMode.Online) true else null)
        // A change of server, scope or usage mode during the request throws before anything is
        // stored, so a response fetched for one session is never saved under another.
        check(ApiProvider.baseURL == base &&
            ApiProvider.currentScope == scope &&
            MobileUsagePolicy.mode.value == requestedMode) {
            "Oturum değişti; önceki kayıtlar korundu."
        }
        FieldDayStore.get().business(base, scope, "sales-field-snapshot", document)
    }

    fun stock(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
    ): List<JsonObject> {
        // Without a snapshot or a warehouse on the route there is nothing to project, so both
        // cases return an empty list.
        val snapshot = snapshot(base, scope, permissions) ?: return emptyList()
        val route = snapshot.sObject("route").sObject("route")
        val warehouseId = route.sId("warehouseId")
        if (warehouseId <= 0) return emptyList()
        // Rows are deep-copied because their quantity is overwritten below and the snapshot must
        // keep the server figures.
        val rows = snapshot.sRows("stock")
            .map { it.deepCopy() }
            .toMutableList()
        val commands = commands(base, scope)
        // Only pending return commands are examined here; they can bring back products that have
        // no stock row yet.
        val pendingReturns = SalesVisitPresentation.pending(snapshot, commands)
            .filter { it.sText("kind") == "return" }
        for (command in pendingReturns) {
            val sourceInvoice = snapshot.sRows("returnSources")
                .firstOrNull { it.sId("id") == command.sObject("body").sId("sourceInvoiceId") }
            for (line in command.sObject("body").sRows("lines")) {
                val sourceLine = sourceInvoice?.sRows("lines")
                    ?.firstOrNull { it.sId("id") == line.sId("sourceInvoiceLineId") }
                // Only source lines whose type is 1 get a stock row; other lines and lines whose
                // source invoice or invoice line is missing are skipped.
                if (sourceLine == null || sourceLine.sId("type") != 1L) continue
                // A zero row with condition 1 is added only when none exists for that product, so
                // several returns of one product produce one row, and the pending delta below
                // supplies the quantity.
                if (rows.none {
                        it.sId("productId") == sourceLine.sId("productId") &&
                            it.sId("condition") == 1L
                    }) {
                    rows += JsonObject().apply {
                        add("productId", sourceLine["productId"])
                        add("productCode", sourceLine["productCode"])
                        add("productName", sourceLine["productName"])
                        add("unitSymbol", sourceLine["unitSymbol"])
                        add("decimalPrecision", sourceLine["decimalPrecision"])
                        addProperty("condition", 1)
                        addProperty("quantity", 0)
                    }
                }
            }
        }
        // Without an offline business packet the result is the snapshot quantity plus the pending
        // command delta. For example, a read of 10 and a pending delta of -3 on a condition-1 row
        // gives 7; rows in any other condition keep their read value.
        val durable = OfflineBusiness.packet(base, scope, permissions)?.deepCopy()
            ?: return rows.map {
                val read = it.sDecimal("quantity")
                val pending = if (it.sId("condition") == 1L)
                    SalesVisitPresentation.stockDelta(
                        snapshot, commands, it.sId("productId"))
                else BigDecimal.ZERO
                it.apply { addProperty("quantity", read + pending) }
            }
        // The packet is a deep copy, so the entries edited below do not leak into later calls.
        val entries = durable.getAsJsonObject("entries")
        val journal = OfflineBusiness.journal(base, scope).list()
        val products = OfflineBusiness.source(durable, "products") +
            snapshot.sObject("visitWorkspace").sRows("products")
        // When the snapshot lists the operations it already includes, those go into the packet and
        // the packet's stock balances are dropped, so the block below rebuilds them from this
        // snapshot instead of stale data.
        if (snapshot.has("includedBusinessOperations")) {
            durable.add("includedOperations", snapshot["includedBusinessOperations"])
            entries.remove("stock-balances")
        }
        // Seeds the balance base from the snapshot rows (including zero rows from pending
        // returns), each tagged with the route warehouse so the projection can filter by
        // warehouse.
        if (!entries.has("stock-balances")) {
            entries.add("stock-balances", JsonObject().apply {
                add("data", jsonRows(rows.map {
                    it.deepCopy().apply { addProperty("warehouseId", warehouseId) }
                }))
            })
        }
        // Journal lines for this warehouse whose product has no stock row yet get a zero row.
        for (entry in journal) {
            for (line in entry.sObject("body").sRows("lines")) {
                val productId = line.sId("productId")
                // A journal line without stockCondition counts as condition 1.
                val condition = if (line.has("stockCondition")) line.sId("stockCondition") else 1L
                // The line's own warehouse wins when present and not null; otherwise the document
                // warehouse is used, and lines for other warehouses are ignored.
                val lineWarehouseId = line["warehouseId"]?.takeIf { !it.isJsonNull }
                    ?.let { line.sId("warehouseId") }
                    ?: entry.sObject("body").sId("documentWarehouseId")
                if (lineWarehouseId != warehouseId) continue
                if (rows.any {
                        it.sId("productId") == productId && it.sId("condition") == condition
                    }) continue
                // Products come from the packet source first, then the visit workspace; a product
                // found in neither gets no row.
                val product = products.firstOrNull { it.sId("id") == productId } ?: continue
                val unit = OfflineBusiness.source(durable, "units")
                    .firstOrNull { it.sId("id") == product.sId("unitOfMeasureId") }
                rows += JsonObject().apply {
                    addProperty("productId", productId)
                    addProperty("condition", condition)
                    addProperty("quantity", 0)
                    addProperty("productName", product.sText("name"))
                    addProperty("productCode", product.sText("code"))
                    // With no matching unit the precision falls back to 6.
                    addProperty("decimalPrecision", if (unit == null) 6L else unit.sId("decimalPrecision"))
                }
            }
        }
        // The final quantity is the packet balance plus journal effects from
        // BusinessStockProjection, and condition-1 rows also add the pending command delta, as in
        // the packet-less path.
        return rows.map { current ->
            var quantity = BusinessStockProjection.quantity(
                durable, journal, current.deepCopy().apply { addProperty("warehouseId", warehouseId) })
            if (current.sId("condition") == 1L)
                quantity += SalesVisitPresentation.stockDelta(
                    snapshot, commands, current.sId("productId"))
            current.apply { addProperty("quantity", quantity) }
        }
    }

    fun cash(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
    ): JsonObject? {
        // No snapshot or no cash register on the account means no cash view.
        val snapshot = snapshot(base, scope, permissions) ?: return null
        val account = snapshot.sObject("account")
        val cashRegisterId = account.sId("cashRegisterId")
        if (cashRegisterId <= 0) return null
        // Without a packet the view is built straight from the snapshot's amount to deliver and
        // its cash transactions, then passed through cashView with the pending commands.
        val durable = OfflineBusiness.packet(base, scope, permissions)?.deepCopy()
            ?: return JsonObject().apply {
                add("balance", account["cashToDeliverTry"])
                add("transactions", snapshot["cashTransactions"])
            }.let {
                SalesVisitPresentation.cashView(it, snapshot, commands(base, scope))
            }
        val entries = durable.getAsJsonObject("entries")
        // As with stock, an included-operations list replaces the packet's register and dashboard
        // entries so they are re-seeded from this snapshot.
        if (snapshot.has("includedBusinessOperations")) {
            durable.add("includedOperations", snapshot["includedBusinessOperations"])
            entries.remove("cash-registers")
            entries.remove("cash-dashboard")
        }
        // The seeded register uses the account's cash register id and personnel name, with a fixed
        // TRY currency and the snapshot amount to deliver as balance.
        if (!entries.has("cash-registers")) {
            entries.add("cash-registers", JsonObject().apply {
                add("data", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("id", cashRegisterId)
                        addProperty("name", account.sText("personnelName"))
                        addProperty("currencyCode", "TRY")
                        add("balance", account["cashToDeliverTry"])
                    })
                })
            })
        }
        if (!entries.has("cash-dashboard")) {
            entries.add("cash-dashboard", JsonObject().apply {
                add("data", JsonObject().apply {
                    add("transactions", snapshot["cashTransactions"])
                    // Closings start empty because the snapshot only supplies transactions.
                    add("closings", JsonArray())
                })
            })
        }
        // existingBusinessView applies the local journal to the packet, so the register balance
        // and transactions below already include offline entries.
        val view = existingBusinessView(
            durable, OfflineBusiness.journal(base, scope).list())
        val registers = OfflineBusiness.source(view, "cash-registers")
        val register = registers.firstOrNull { it.sId("id") == cashRegisterId }
        return SalesVisitPresentation.cashView(JsonObject().apply {
            // If the journal view has no register with this id, the snapshot amount is used
            // instead.
            add("balance", register?.get("balance") ?: account["cashToDeliverTry"])
            add("transactions", jsonRows(view.sObject("entries")
                .sObject("cash-dashboard")
                .sObject("data")
                .sRows("transactions")
                .filter { row ->
                    !row.has("cashRegisterId") || row.sId("cashRegisterId") == cashRegisterId
                }))
        }, snapshot, commands(base, scope))
    }

    /**
     * Returns deep copies of the queued rows in stored order, or an empty list when nothing is
     * stored. Callers may change the copies freely, but changes only persist through save; the
     * durable copy is read before the ordinary business copy.
     */
    fun commands(
        base: String,
        scope: MobileSessionScope,
        store: FieldDayStore = FieldDayStore.get(),
    ): List<JsonObject> =
        synchronized(SalesFieldStore) {
            (store.businessDurable(base, scope, "sales-field-commands")
                ?: store.business(base, scope, "sales-field-commands"))
                ?.getAsJsonArray("commands")
                ?.map { it.asJsonObject.deepCopy() }
                ?: emptyList()
        }

    /**
     * Replaces the whole stored list with the given rows; callers pass the full list they read
     * through commands, otherwise rows left out would be lost.
     */
    private fun save(
        base: String,
        scope: MobileSessionScope,
        rows: List<JsonObject>,
        store: FieldDayStore = FieldDayStore.get(),
    ) {
        synchronized(this) {
            store.businessDurable(base, scope, "sales-field-commands", JsonObject().apply {
                add("commands", JsonArray().apply { rows.forEach { add(it) } })
            })
        }
    }

    fun enqueue(
        base: String,
        scope: MobileSessionScope,
        kind: String,
        body: JsonObject,
        store: FieldDayStore = FieldDayStore.get(),
        refundVisitKey: String? = null,
    ) {
        synchronized(this) {
            // Any kind outside this list throws IllegalStateException before anything is stored.
            check(kind in listOf("start", "finish", "cancel", "count", "sale",
                "collection", "return", "refund", "survey"))
            // The operation id is required and must parse as a UUID; UUID.fromString throws
            // IllegalArgumentException otherwise.
            val operation = checkNotNull(body["operationId"]?.asString) {
                "İşlem anahtarı gerekli."
            }.also { UUID.fromString(it) }
            val rows = commands(base, scope, store)
            // Idempotent on the operation id: replaying the same kind and an equal body is a
            // no-op, while reusing the id for a different kind or body throws.
            val existing = rows.firstOrNull {
                it.getAsJsonObject("body")["operationId"].asString == operation
            }
            if (existing != null) {
                check(existing["kind"].asString == kind &&
                    existing.getAsJsonObject("body") == body) {
                    "İşlem anahtarı farklı kayıt için kullanılmış."
                }
                return
            }
            save(base, scope, rows + JsonObject().apply {
                addProperty("kind", kind)
                add("body", body.deepCopy())
                // New rows start unacknowledged; only finance kinds also get attempted=false,
                // which cancelUnsentDocument and markDocumentAttempted rely on.
                addProperty("ack", false)
                if (kind in listOf("sale", "collection", "return")) addProperty("attempted", false)
                refundVisitKey?.let { addProperty("refundVisitKey", it) }
            }, store)
        }
    }

    /**
     * Marks the row with the server receipt and its id so later flushes skip it; single throws if
     * the id matches no row or more than one.
     */
    private fun acknowledge(
        base: String,
        scope: MobileSessionScope,
        operation: String,
        receipt: JsonObject,
    ) {
        synchronized(this) {
            val rows = commands(base, scope)
            rows.single { it.sObject("body").sText("operationId") == operation }.apply {
                addProperty("ack", true)
                add("id", receipt["id"])
                add("receipt", receipt.deepCopy())
            }
            save(base, scope, rows)
        }
    }

    /**
     * Resolves the open visit from the current snapshot and the local queue.
     */
    fun activeVisit(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
    ): JsonObject? =
        activeVisit(snapshot(base, scope, permissions), commands(base, scope))

    internal fun activeVisit(
        data: JsonObject?,
        rows: List<JsonObject>,
    ): JsonObject? {
        val snapshotHistory = data?.getAsJsonArray("history")
            ?.map { it.asJsonObject } ?: emptyList()
        // A visit counts as closed when a finish or cancel command that is not superseded names
        // its start, or when the snapshot history shows a departure time for it.
        val closed = rows.filter { it.sText("kind") in listOf("finish", "cancel") && !it.sBool("superseded") }
            .map { it.getAsJsonObject("body")["visitStartOperationId"].asString }.toSet() +
            snapshotHistory.filter { it["departedAtUtc"]?.isJsonNull == false }
                .map { it["startOperationId"].asString }
        // The newest local start that is not closed wins; its body is returned as a copy with
        // startOperationId set to its own operationId, so callers can read the start id the same
        // way for local and server visits.
        return rows.lastOrNull {
            it["kind"].asString == "start" &&
                it.getAsJsonObject("body")["operationId"].asString !in closed
        }?.getAsJsonObject("body")?.deepCopy()?.apply {
            add("startOperationId", this["operationId"])
        } ?: snapshotHistory.firstOrNull {
            (it["departedAtUtc"] == null || it["departedAtUtc"].isJsonNull) &&
                it["startOperationId"].asString !in closed
        }
    }

    /**
     * True when the day has a count that is neither rejected nor superseded, so a rejected count
     * does not count as done.
     */
    fun hasCount(
        base: String,
        scope: MobileSessionScope,
        dayStart: String,
    ): Boolean = commands(base, scope).any {
        it["kind"].asString == "count" &&
            it.getAsJsonObject("body")["dayStartOperationId"].asString == dayStart &&
            it["rejected"]?.asBoolean != true &&
            it["superseded"]?.asBoolean != true
    }

    /**
     * True when a count for the day was rejected and has not been superseded yet.
     */
    fun rejectedCount(
        base: String,
        scope: MobileSessionScope,
        dayStart: String,
    ): Boolean = commands(base, scope).any {
        it["kind"].asString == "count" &&
            it.getAsJsonObject("body")["dayStartOperationId"].asString == dayStart &&
            it["rejected"]?.asBoolean == true &&
            it["superseded"]?.asBoolean != true
    }

    /**
     * Marks every rejected count of the day as superseded, after which rejectedCount returns false
     * for that day and flush no longer sends those rows.
     */
    fun supersedeRejectedCounts(base: String, scope: MobileSessionScope, dayStart: String) {
        synchronized(this) {
            val rows = commands(base, scope)
            rows.filter { row ->
                row["kind"].asString == "count" &&
                    row.getAsJsonObject("body")["dayStartOperationId"].asString == dayStart &&
                    row["rejected"]?.asBoolean == true
            }.forEach { it.addProperty("superseded", true) }
            save(base, scope, rows)
        }
    }

    /**
     * Online receipt number derived from the operation id: for a collection, or a sale with a
     * positive collected amount, it is "STH" plus the 32 hex digits of the UUID without dashes,
     * uppercased, giving 35 characters; an unparseable id yields null.
     */
    fun collectionNumber(kind: String, body: JsonObject): String? =
        if (kind == "collection" ||
            (kind == "sale" && body.sDecimal("collectedTry").signum() > 0)
        ) runCatching {
            "STH${UUID.fromString(body.sText("operationId"))
                .toString().replace("-", "").uppercase()}"
        }.getOrNull() else null

    /**
     * Picks the next free number from the reserved range for the kind and year. With a
     * three-character prefix and a four-digit year the prefix is 7 characters, plus 9 digits gives
     * 16. For example, first 1 and highest used 41 gives 42, written as the prefix followed by
     * 000000042.
     */
    private fun nextDocumentNumber(
        kind: Long, year: Long, ranges: JsonObject, used: List<String>,
    ): String {
        val range = ranges.sRows("numberRanges").firstOrNull {
            it.sId("kind") == kind && it.sId("year") == year
        } ?: error("Bu belge için personel seri aralığı yok. Veri al işlemini tamamlayın.")
        val prefix = range.sText("prefix") + year
        // Used numbers of any other length or prefix are ignored, as are those whose last 9
        // characters are not a number.
        val highest = used.filter { it.length == 16 && it.startsWith(prefix) }
            .mapNotNull { it.takeLast(9).toLongOrNull() }
            .maxOrNull() ?: 0L
        // The range start is a floor, so an empty history starts at first rather than 1.
        val sequence = maxOf(range.sId("first"), highest + 1)
        // Throws once the next number would pass the range's last value.
        check(sequence <= range.sId("last")) {
            "Belge numarası aralığı doldu. Yeni saha verisi alın."
        }
        return prefix + sequence.toString().padStart(9, '0')
    }

    /**
     * Returns the stored marks object for this kind, or a fresh empty one when nothing is stored.
     */
    fun documentMarks(base: String, scope: MobileSessionScope, kind: String): JsonObject =
        FieldDayStore.get().businessDurable(base, scope, kind) ?: JsonObject()

    fun markDocument(base: String, scope: MobileSessionScope, kind: String, operation: String) {
        synchronized(this) {
            val marks = documentMarks(base, scope, kind)
            // Keys are lowercased so operation ids in any letter case hit the same mark.
            marks.addProperty(operation.lowercase(), true)
            FieldDayStore.get().businessDurable(base, scope, kind, marks)
        }
    }

    /**
     * Builds and queues a sale, collection or return for the open visit and returns its new
     * operation id. It requires a started day that has not ended, an active visit for this route
     * customer and a snapshot. The whole method holds the monitor, so two calls cannot pick the
     * same document number.
     */
    fun enqueueFinance(base: String, scope: MobileSessionScope, permissions: Set<String>, customer: JsonObject,
                       kind: String, fields: JsonObject): String = synchronized(this) {
        check(kind in listOf("sale", "collection", "return"))
        val day = checkNotNull(FieldDayStore.get().day(base, scope)) { "Önce güne başlayın." }
        check(day["endedAtUtc"] == null || day["endedAtUtc"].isJsonNull) { "Saha günü kapalı." }
        val visit = checkNotNull(activeVisit(base, scope, permissions)) { "Önce ziyareti başlatın." }
        check(visit.sId("routeCustomerId") == customer.sId("id")) { "Bu müşterinin ziyareti açık değil." }
        val snapshot = checkNotNull(snapshot(base, scope, permissions))
        val body = fields.deepCopy().apply {
            addProperty("operationId", UUID.randomUUID().toString())
            add("visitStartOperationId", visit["startOperationId"])
            add("dayStartOperationId", day["startOperationId"])
            add("routeCustomerId", customer["id"])
            add("customerId", customer["customerId"])
            add("warehouseId", snapshot.sObject("route").sObject("route")["warehouseId"])
            add("cashRegisterId", snapshot.sObject("account")["cashRegisterId"])
            addProperty("atUtc", Instant.now().toString())
            // paymentMode 1 marks a cash sale, which the term logic below treats as fully covered
            // when no payment method is given.
            addProperty("cashSale", customer.sId("paymentMode") == 1L)
        }
        // In any mode other than online, document numbers come from the locally reserved ranges,
        // since no server can assign them.
        if (MobileUsagePolicy.mode.value != MobileUsageMode.Online) {
            val reservation = checkNotNull(FieldDayStore.get()
                .businessDurable(base, scope, "sales-field-number-ranges")) {
                "Personel belge serileri için Veri al işlemini tamamlayın."
            }
            // The year is the first four characters of FieldDayStore.today.
            val year = FieldDayStore.today().take(4).toLong()
            // Numbers already on any queued row count as used, including superseded ones, so a
            // cancelled number is not handed out again.
            val used = commands(base, scope).flatMap {
                it.sObject("body").let { value ->
                    listOf(value.sText("documentNumber"), value.sText("collectionNumber"))
                }
            }
            body.add("numberReservation", reservation["numberReservation"])
            if (kind != "collection") {
                val customerMode = snapshot.sObject("visitWorkspace").sRows("customers")
                    .firstOrNull { it.sId("customerId") == customer.sId("customerId") }
                    ?.sId("invoiceSeriesKind")
                // Sales and returns need the customer's invoice series kind to be 101 or 102; that
                // value doubles as the range kind.
                check(customerMode == 101L || customerMode == 102L) {
                    "Müşterinin e-belge türünü kontrol edip saha verisini yeniden alın."
                }
                body.addProperty("documentNumber",
                    nextDocumentNumber(checkNotNull(customerMode), year, reservation, used))
            }
            // Collections, and sales that collect money, also take a receipt number from range
            // kind 2.
            if (kind == "collection") body.addProperty("collectionNumber", nextDocumentNumber(2, year, reservation, used))
            else if (kind == "sale" && body.sDecimal("collectedTry").signum() > 0)
                body.addProperty("collectionNumber", nextDocumentNumber(2, year, reservation, used))
        } else collectionNumber(kind, body)?.let { body.addProperty("collectionNumber", it) }
        if (kind == "sale") {
            // With a payment method the sale is covered only when collected equals expected total;
            // compareTo ignores scale, so 10.0 and 10.00 match.
            val covered = if (body.has("paymentMethod"))
                body.sDecimal("collectedTry").compareTo(body.sDecimal("expectedTotal")) == 0
            else body.sBool("cashSale")
            // A covered sale gets 0 term days; otherwise the customer's payment term is copied
            // when the workspace has one, and left out if not.
            if (covered) body.addProperty("termDays", 0)
            else snapshot.sObject("visitWorkspace").sRows("customers")
                .firstOrNull { it.sId("customerId") == customer.sId("customerId") }
                ?.get("paymentTermDays")?.let { body.add("termDays", it) }
        }
        // enqueue takes the same monitor again; JVM monitors are reentrant, so this does not
        // block.
        enqueue(base, scope, kind, body)
        body.sText("operationId")
    }

    fun enqueueSurvey(base: String, scope: MobileSessionScope, permissions: Set<String>,
                      customer: JsonObject, survey: JsonObject, answers: JsonArray) {
        synchronized(this) {
            // Surveys are only accepted when the field research module is enabled and the visit
            // open is for this route customer.
            check(ApiProvider.fieldModules.value.fieldResearchEnabled == true) {
                "Saha araştırması bu işletmede kapalı."
            }
            val visit = checkNotNull(activeVisit(base, scope, permissions)) { "Önce ziyareti başlatın." }
            check(visit.sId("routeCustomerId") == customer.sId("id"))
            val body = JsonObject().apply {
                addProperty("operationId", UUID.randomUUID().toString())
                add("visitStartOperationId", visit["startOperationId"])
                add("surveyId", survey["id"])
                add("version", survey["version"])
                addProperty("atUtc", Instant.now().toString())
                add("answers", answers)
                add("customerId", customer["customerId"])
                add("routeCustomerId", customer["id"])
            }
            // enqueue stores a deep copy of the body, so later changes to the answers array do not
            // alter the queued row.
            enqueue(base, scope, "survey", body)
        }
    }

    /**
     * Withdraws a finance document that has never been sent. The operation id matches in any
     * letter case.
     */
    fun cancelUnsentDocument(base: String, scope: MobileSessionScope, operation: String) {
        synchronized(this) {
            val rows = commands(base, scope)
            val row = rows.firstOrNull {
                it.sObject("body").sText("operationId").equals(operation, ignoreCase = true)
            }
            val safeKind = row != null && row.sText("kind") in listOf("sale", "collection", "return")
            // attempted must be present and false; rows without the field, acknowledged rows or
            // superseded rows cannot be cancelled here.
            val lifecycleCancellation = row != null && row["attempted"] == JsonPrimitive(false) &&
                !row.sBool("ack") && !row.sBool("superseded")
            // A live return that points at this document blocks the local cancellation.
            val noPendingReturn = rows.none {
                !it.sBool("superseded") &&
                    it.sObject("body").sText("returnOperationId").equals(operation, ignoreCase = true)
            }
            // All three conditions must hold, otherwise IllegalStateException is thrown and
            // nothing is changed.
            check(safeKind && lifecycleCancellation && noPendingReturn) {
                "Belgenin sunucu durumunu doğrulamak için önce verileri gönderin."
            }
            // The row is kept but marked superseded and locally cancelled, so flush skips it and
            // its document number still counts as used.
            row!!.addProperty("superseded", true)
            row.addProperty("locallyCancelled", true)
            save(base, scope, rows)
        }
    }

    /**
     * Marks a finance row as attempted before it is sent, so cancelUnsentDocument refuses it from
     * then on. Returns the stored body, or null when the row is missing or superseded.
     */
    private fun markDocumentAttempted(base: String, scope: MobileSessionScope, operation: String): JsonObject? =
        synchronized(this) {
            val rows = commands(base, scope)
            val row = rows.firstOrNull {
                it.sObject("body").sText("operationId") == operation && !it.sBool("superseded")
            } ?: return@synchronized null
            val body = row.sObject("body")
            // On the first attempt, a row with no receipt number gets the derived one, so the
            // server sees the same number on every retry.
            if (row["attempted"] == JsonPrimitive(false) && !body.has("collectionNumber"))
                collectionNumber(row.sText("kind"), body)?.let { body.addProperty("collectionNumber", it) }
            row.addProperty("attempted", true)
            save(base, scope, rows)
            body
        }

    /**
     * Drops a rejected, unacknowledged finance document for good; it throws if no such row exists.
     */
    fun abandonRejectedFinance(base: String, scope: MobileSessionScope, operation: String) {
        synchronized(this) {
            val rows = commands(base, scope)
            check(rows.any {
                it.sObject("body").sText("operationId") == operation &&
                    it.sBool("rejected") && !it.sBool("ack")
            })
            // Unacknowledged rows that reference it through returnOperationId are superseded with
            // it, so flush does not send them against an abandoned document.
            rows.filter { current ->
                (current.sObject("body").sText("operationId") == operation ||
                    current.sObject("body").sText("returnOperationId") == operation) && !current.sBool("ack")
            }.forEach { it.addProperty("superseded", true) }
            save(base, scope, rows)
        }
    }

    /**
     * Allows cancelling a visit only when nothing has been recorded against it, either on the
     * server or in the queue.
     */
    fun canCancel(data: JsonObject, commands: List<JsonObject>, visit: JsonObject, customerId: Long): Boolean {
        val startOperation = visit.sText("startOperationId")
        // A blank start id, a server record of activity on this visit, or a survey response for it
        // all forbid cancelling.
        if (startOperation.isBlank() ||
            data.sText("visitWithActivity").equals(startOperation, ignoreCase = true) ||
            data.sRows("surveyResponses").any {
                it.sText("visitStartOperationId").equals(startOperation, ignoreCase = true)
            }
        ) return false
        // The arrival time falls back to the start time and gives the local day used to match
        // refunds.
        val arrived = visit.sText("arrivedAtUtc").ifBlank { visit.sText("atUtc") }
        val localDay = SalesCustomerPresentation.day(arrived)
        return commands.none { command ->
            val kind = command.sText("kind")
            val body = command.sObject("body")
            // Only finance, refund and survey commands that are not superseded block cancelling.
            !command.sBool("superseded") && kind in listOf("sale", "collection", "return", "refund", "survey") &&
                if (kind == "refund" && body.sId("customerId") == customerId) {
                    if (command.has("refundVisitKey"))
                        command.sText("refundVisitKey").equals(startOperation, ignoreCase = true)
                    else body.sText("date") == localDay
                } else body.sText("visitStartOperationId").equals(startOperation, ignoreCase = true)
        }
    }

    suspend fun flush(base: String, scope: MobileSessionScope, includeCounts: Boolean = true) {
        sender.withLock {
            // The pending list is read once, so rows queued during the flush wait for the next
            // one. Acknowledged and superseded rows are left out, and counts are left out when
            // includeCounts is false.
            val pending = synchronized(this) {
                commands(base, scope).filter {
                    !it["ack"].asBoolean && it["superseded"]?.asBoolean != true &&
                        (includeCounts || it["kind"].asString != "count")
                }
            }
            for (row in pending) {
                // The session is checked before every row, so switching account or scope mid-flush
                // stops the loop with the remaining rows still queued.
                check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope) {
                    "Özgün hesap ve şubeyle gönderin."
                }
                val kind = row["kind"].asString
                val body = row.getAsJsonObject("body")
                // A rejected finance, refund or survey row stops the whole flush, which keeps the
                // rows queued after it from being sent until the user resolves it. Rejected counts
                // are not stopped by this check.
                if (kind in listOf("sale", "collection", "return", "refund", "survey") &&
                    row.sBool("rejected")
                ) error("Bekleyen işlemi inceleyin; özgün cihaz kaydı korundu.")
                val attemptedBody = if (kind in listOf("sale", "collection", "return")) {
                    // A row that has been superseded since the list was read is skipped.
                    markDocumentAttempted(base, scope, body.sText("operationId")) ?: continue
                } else body
                    try {
                        // A sale that carries a payment method is submitted as settled-sale; all
                        // other visit kinds keep their own name.
                        val submittedKind = if (kind == "sale" && attemptedBody.has("paymentMethod"))
                            "settled-sale" else kind
                        val receipt = when (kind) {
                            "count" -> ApiProvider.api.salesFieldCount(attemptedBody)
                            "refund" -> ApiProvider.api.salesFieldRefund(attemptedBody)
                            "survey" -> ApiProvider.api.salesFieldSurvey(attemptedBody)
                            else -> ApiProvider.api.salesFieldVisit(submittedKind, attemptedBody)
                        }
                        // A receipt that arrives after the session changed is not recorded, and
                        // the row stays pending.
                        check(ApiProvider.baseURL == base && ApiProvider.currentScope == scope) {
                            "Oturum değişti; kayıt korundu."
                        }
                        synchronized(this) {
                            acknowledge(base, scope, attemptedBody["operationId"].asString, receipt)
                        }
                    } catch (error: HttpException) {
                        // A cancel the server refuses with 400, 404, 409 or 422 is superseded so
                        // it is not retried. A refresh then reloads the server state, and its
                        // failures are ignored except cancellation. The server message, or a
                        // default, is thrown.
                        if (kind == "cancel" && error.code() in listOf(400, 404, 409, 422)) {
                            val errorBody = runCatching {
                                JsonParser.parseString(error.response()?.errorBody()?.string())
                                    .asJsonObject
                            }.getOrNull()
                            synchronized(this) {
                                val rows = commands(base, scope)
                                rows.single { it.sObject("body")["operationId"] == attemptedBody["operationId"] }
                                    .addProperty("superseded", true)
                                save(base, scope, rows)
                            }
                            try {
                                refresh(base, scope)
                            } catch (refreshError: Exception) {
                                if (refreshError is CancellationException) throw refreshError
                            }
                            throw IllegalStateException(
                                errorBody?.sText("message")?.ifBlank { null } ?: "Ziyaret iptal edilemedi.")
                        }
                        // A 409 on finish with code requiredSurvey supersedes the finish so the
                        // visit stays open for the survey, then refreshes and throws the server
                        // message; here a refresh failure propagates.
                        if (kind == "finish" && error.code() == 409) {
                            val errorBody = runCatching {
                                JsonParser.parseString(error.response()?.errorBody()?.string())
                                    .asJsonObject
                            }.getOrNull()
                            if (errorBody is JsonObject && errorBody.sText("code") == "requiredSurvey") {
                                synchronized(this) {
                                    val rows = commands(base, scope)
                                    rows.single { it.sObject("body")["operationId"] == attemptedBody["operationId"] }
                                        .apply {
                                            addProperty("superseded", true)
                                        }
                                    save(base, scope, rows)
                                }
                                refresh(base, scope)
                                val text = errorBody.sText("message")
                                throw IllegalStateException(text)
                            }
                        }
                        // Validation refusals (400, 409 or 422) mark the row rejected and keep the
                        // server message, or a default when it is missing or empty; the
                        // HttpException is still rethrown below.
                        if (kind in listOf("count", "sale", "collection", "return", "refund", "survey") &&
                            error.code() in listOf(400, 409, 422)
                        ) {
                            synchronized(this) {
                                val rows = commands(base, scope)
                                val current = rows.single {
                                    it.getAsJsonObject("body")["operationId"] == attemptedBody["operationId"]
                                }
                                current.addProperty("rejected", true)
                                val parsed = runCatching {
                                    JsonParser.parseString(
                                        error.response()?.errorBody()?.string()).asJsonObject.sText("message")
                                }.getOrNull()
                                current.addProperty(
                                    "message",
                                    parsed?.ifEmpty { null }
                                        ?: "İşlem onaylanmadı. Güncel verilerle inceleyin.",
                                )
                                save(base, scope, rows)
                            }
                        }
                        // Other HTTP errors leave the row unacknowledged for the next flush; for
                        // finance kinds attempted stays true.
                        throw error
                    }
            }
        }
    }
}
