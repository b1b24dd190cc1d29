/*
 * Part of the server stand-in (see StubServer): the field day of a signed-in user (its status,
 * start, end, resume and the transfer and synchronization confirmations), the day's data package
 * behind "Veri al" and its synchronization, the mobile policy, the offline business package (with the
 * commands kept on the device, their review and the user's decision over them),
 * the web decisions the app reads with it, and the loads put onto a rep's vehicle. Days are kept as records of
 * api/v1/service/field-days (one row per user and start), beside the service area's records; the
 * data package is built from the stored customers, products, service tickets (with the permits to work
 * the user's own tickets offline) and visit reasons.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlin.random.Random

internal object FieldDayStub {
    private const val DAYS = "api/v1/service/field-days"
    private const val LOADS = "api/v1/sales-field/vehicle-loads"
    private const val DECISIONS = "api/v1/mobile/web-decisions"

    /** The SMS messages sent to field users' phones: the phone number and the text. */
    val inbox = mutableListOf<Pair<String, String>>()

    fun handles(path: String) = path.startsWith(DAYS) || path == "api/v1/service/visits/current" ||
        path == "api/v1/mobile/policy" || path == "api/v1/mobile/business/package" || path.startsWith(DECISIONS) ||
        path.startsWith(LOADS)

    /** The answer, or a status code with a message when the request is refused. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, user: JsonObject, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> {
        val input = body as? JsonObject ?: JsonObject()
        if (path.startsWith(LOADS)) return vehicleLoad(method, path, input, user, rows)
        if (path.startsWith(DECISIONS)) return webDecision(path, query, input, user, rows(DECISIONS))
        val days = rows(DAYS).filter { it.text("email") == user.text("email") }
        val open = days.lastOrNull { !it.has("endedAtUtc") }
        return when (path.removePrefix(DAYS).trim('/')) {
            "" -> 200 to status(days.lastOrNull())
            "start" -> {
                days.find { it.text("startOperationId") == input.text("operationId") }?.let { return 200 to status(it) }
                if (open != null) return 409 to message("Gün zaten açık.")
                val last = days.lastOrNull()?.get("endKilometers")?.asBigDecimal
                if (last != null && input["kilometers"].asBigDecimal < last) return 400 to message("Başlangıç KM son bitiş KM’sinden küçük olamaz.")
                val day = JsonObject().apply {
                    addProperty("email", user.text("email"))
                    add("workDate", input["workDate"])
                    add("startOperationId", input["operationId"])
                    add("startKilometers", input["kilometers"])
                    add("startLocation", input["location"])
                    add("startedAtUtc", input["atUtc"])
                }
                rows(DAYS).add(day)
                200 to status(day)
            }
            "end" -> {
                val day = days.find { it.text("startOperationId") == input.text("startOperationId") } ?: return 404 to message("Gün kaydı bulunamadı.")
                if (day.text("endOperationId") == input.text("operationId")) return 200 to status(day)
                if (day.has("endedAtUtc")) return 409 to message("Gün zaten kapalı.")
                if (input["kilometers"].asBigDecimal < day["startKilometers"].asBigDecimal) return 400 to message("Bitiş KM başlangıçtan küçük olamaz.")
                day.add("endOperationId", input["operationId"])
                day.add("endKilometers", input["kilometers"])
                day.add("endLocation", input["location"])
                day.add("endedAtUtc", input["atUtc"])
                200 to status(day)
            }
            "resume" -> 200 to JsonObject().apply {
                addProperty("sameDevice", false)
                add("status", status(days.lastOrNull()))
                days.lastOrNull()?.let { add("day", day(it)) }
            }
            "download" -> 200 to dataPackage(input.text("operationId"), 1, user, rows).also { user.addProperty("downloadOperationId", input.text("operationId")) }
            "sync" -> {
                if (query["downloadOperationId"] != user.text("downloadOperationId")) return 409 to message("Veri paketi bulunamadı; Veri al ile yeniden alın.")
                200 to dataPackage(user.text("downloadOperationId"), (query["revision"]?.toIntOrNull() ?: 0) + 1, user, rows)
            }
            // The confirmation is kept on the user's day, with the download it confirms.
            "synchronization-confirmed" -> {
                val at = Instant.now().toString()
                days.lastOrNull()?.apply { addProperty("lastSynchronizationAtUtc", at); add("synchronizedDownloadOperationId", input["downloadOperationId"]) }
                200 to status(days.lastOrNull()).apply { addProperty("lastSynchronizationAtUtc", at) }
            }
            "transfer-confirmed" -> {
                val day = days.find { it.text("endOperationId") == input.text("endOperationId") } ?: return 404 to message("Gün sonu kaydı bulunamadı.")
                day.addProperty("transferConfirmedAtUtc", Instant.now().toString())
                200 to status(day)
            }
            else -> when (path) {
                "api/v1/service/visits/current" -> 200 to JsonObject().apply { add("visit", ServiceStubs.openVisit(rows("api/v1/service/visits"), user) ?: JsonNull.INSTANCE) }
                // The user's stored policy; its revision moves on with each change of the mode (mobileUsageMode below).
                "api/v1/mobile/policy" -> 200 to JsonObject().apply {
                    addProperty("mobileUsageMode", user.text("mobileUsageMode"))
                    addProperty("onlineOnly", false)
                    addProperty("revision", user.text("policyRevision").ifEmpty { "1" })
                }
                "api/v1/mobile/business/package" -> 200 to businessPackage(user, rows)
                else -> 404 to message("Gün kaydı bulunamadı.")
            }
        }
    }

    /** A web user sets the user's mobile usage mode: the stored policy takes the next revision. */
    fun mobileUsageMode(user: JsonObject, mode: String) {
        user.addProperty("mobileUsageMode", mode)
        user.addProperty("policyRevision", ((user.text("policyRevision").toIntOrNull() ?: 1) + 1).toString())
    }

    // Commands the device may keep, by family: the title and the permission that lets the user create one;
    // the documents with lines carry the form's options, whose products (with their VAT rates) price them.
    private val keptKinds = listOf(
        Triple("sales-orders", "Satış siparişi", "Sales.Orders.Create") to "sales-order-options",
        Triple("sales-invoices", "Satış faturası", "Sales.Invoices.Create") to "sales-invoice-options",
        Triple("sales-deliveries", "Satış irsaliyesi", "Sales.Deliveries.Create") to "sales-delivery-options",
        Triple("collections", "Tahsilat", "Sales.Collections.Create") to null,
        // A service ticket's parts order (kept with the sales orders), for whoever may change the ticket (as its parts card asks).
        Triple("service-parts", "Servis parçaları", "Service.Tickets.ChangeStatus") to "sales-order-options",
    )
    // The parts order's form: the ticket's customer and its lines (product, quantity, price, discount, VAT entry).
    private val partsFields = JsonParser.parseString("""[{"key": "customerId", "type": "int", "label": "Müşteri no", "required": true},
        {"key": "lines", "type": "lines", "label": "Parçalar", "required": true, "fields": [{"key": "productId", "type": "int", "label": "Ürün no", "required": true},
        {"key": "quantity", "type": "decimal", "label": "Miktar", "required": true}, {"key": "manualUnitPrice", "type": "decimal", "label": "Birim fiyat", "required": true},
        {"key": "manualDiscountRate", "type": "decimal", "label": "İndirim %", "default": "0"}, {"key": "vatEntryMode", "type": "int", "label": "KDV girişi", "default": "1"}]}]""")
    private const val KEPT = "api/v1/mobile/business/commands"

    // The offline business package: the kinds the user's permissions allow, the options they are checked
    // against (from the stored records) and the operations already stored from the user's device.
    private fun businessPackage(user: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val permissions = user.getAsJsonArray("permissions").map { it.asString }
        val allowed = keptKinds.filter { it.first.third in permissions }
        val included = rows(KEPT).filter { it.text("email") == user.text("email") }
        addProperty("version", 1)
        add("originScope", user["scope"])
        addProperty("revision", included.size.toString())
        addProperty("savedAtUtc", Instant.now().toString())
        addProperty("expiresAtUtc", Instant.now().plusSeconds(86_400).toString())
        add("includedOperations", JsonArray().apply { included.forEach { add(it["operationId"]) } })
        add("kinds", JsonArray().apply {
            allowed.forEach { (kind) -> add(JsonObject().apply { addProperty("key", kind.first + ".create"); addProperty("title", kind.second); addProperty("resource", kind.first); addProperty("existing", false)
                if (kind.first == "service-parts") add("fields", partsFields.deepCopy()) }) }
        })
        add("entries", JsonObject().apply {
            allowed.mapNotNull { it.second }.forEach { options -> add(options, JsonObject().apply { add("data", DocumentsStub.answer("GET", "api/v1/business/$options", emptyMap(), JsonObject(), rows) { 0 }) }) }
        })
    }

    /**
     * A command kept on the device and sent later (wire: operationId, kind, body, resourceId): an operation
     * already stored answers its receipt again; a line whose product's VAT rate changed since the package is
     * refused for review; else the command runs as the app's own (run: method, path, body) and is stored.
     */
    fun keptCommand(wire: JsonObject, user: JsonObject, rows: (String) -> MutableList<JsonObject>, run: (String, String, JsonObject) -> Pair<Int, JsonElement>): Pair<Int, JsonElement> {
        rows(KEPT).find { it.text("operationId") == wire.text("operationId") }?.let { return 200 to it["receipt"] }
        val body = wire.getAsJsonObject("body")
        val products = rows("api/v1/business/products")
        val changed = body.getAsJsonArray("offlineProductSnapshots")?.map { it.asJsonObject }?.firstOrNull { snapshot ->
            products.find { it.text("id") == snapshot.text("productId") }?.get("vatRate")?.asBigDecimal?.compareTo(snapshot["vatRate"].asBigDecimal) != 0
        }
        if (changed != null) return 409 to message("Ürünün KDV oranı değişti; kaydı inceleyin.")
        val (family, action) = wire.text("kind").split('.')
        if (action != "create" || keptKinds.none { it.first.first == family }) return 422 to message("Bu işlem cihazdan alınmıyor.")
        // A parts order runs as the ticket's own (its resource), the others as their family's command.
        val (code, answer) = run("POST", if (family == "service-parts") "api/v1/commands/service-tickets/${wire.text("resourceId")}/parts" else "api/v1/commands/$family", body)
        if (code !in 200..299) return code to answer
        val receipt = JsonObject().apply { add("id", answer.asJsonObject["id"]); addProperty("rowVersion", answer.asJsonObject.text("rowVersion").ifEmpty { wire.text("operationId") }) }
        rows(KEPT).add(JsonObject().apply { addProperty("email", user.text("email")); add("operationId", wire["operationId"]); add("receipt", receipt) })
        return 200 to receipt
    }

    private const val DECIDED = "api/v1/mobile/business/resolutions"

    /**
     * The comparison of a refused kept command (the wire) with the stored records: the package it is checked
     * against now, its kind and revision; a command already decided or stored answers its decision or receipt.
     */
    fun review(wire: JsonObject, user: JsonObject, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> {
        rows(DECIDED).find { it.text("operationId") == wire.text("operationId") }?.let { return 200 to it.deepCopy().apply { remove("email"); remove("operationId") } }
        rows(KEPT).find { it.text("operationId") == wire.text("operationId") }?.let { return 200 to it["receipt"] }
        val packet = businessPackage(user, rows)
        val kind = packet.getAsJsonArray("kinds").map { it.asJsonObject }.find { it.text("key") == wire.text("kind") } ?: return 422 to message("Bu işlem cihazdan alınmıyor.")
        return 200 to JsonObject().apply { add("revision", packet["revision"]); add("kind", kind); add("packet", packet) }
    }

    /**
     * The user's decision over a refused kept command, made on the comparison of the current revision: the
     * device's choice stores its replacement as a kept command, the server's drops the kept one.
     */
    fun resolve(input: JsonObject, user: JsonObject, rows: (String) -> MutableList<JsonObject>, run: (String, String, JsonObject) -> Pair<Int, JsonElement>): Pair<Int, JsonElement> {
        if (input.text("revision") != businessPackage(user, rows).text("revision")) return 409 to message("Kayıtlar değişti; karşılaştırmayı yenileyin.")
        val device = input.text("choice") == "device"
        val replacement = input.getAsJsonObject("replacement")
        if (device) keptCommand(replacement, user, rows, run).let { (code, answer) -> if (code != 200) return code to answer }
        val decision = JsonObject().apply {
            add("resolution", JsonObject().apply {
                add("originalOperationId", input.getAsJsonObject("command")["operationId"]); add("choice", input["choice"]); add("revision", input["revision"])
                if (device) add("replacementOperationId", replacement["operationId"])
            })
            if (device) add("replacement", replacement)
        }
        rows(DECIDED).add(decision.deepCopy().apply { addProperty("email", user.text("email")); add("operationId", input.getAsJsonObject("command")["operationId"]) })
        return 200 to decision
    }

    // Loads put onto a rep's vehicle wait for the rep; a decision with a password needs the rep's own. A loaded
    // load's goods join the stock of the rep's van.
    private fun vehicleLoad(method: String, path: String, input: JsonObject, user: JsonObject, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> {
        val mine = rows(LOADS).filter { it.text("email") == user.text("email") && it.text("status") == "Pending" }
        if (method == "GET") return 200 to JsonArray().apply { mine.forEach { add(day(it)) } }
        val load = mine.find { it.text("id") == path.removePrefix(LOADS).trim('/').substringBefore('/') } ?: return 404 to message("Araç yüklemesi bulunamadı.")
        if (input.has("password") && input.text("password") != user.text("password")) return 400 to message("Parola hatalı.")
        load.addProperty("status", if (input.text("status") == "LOAD") "Loaded" else input.text("status"))
        if (load.text("status") == "Loaded") {
            val warehouse = SalesVisitStub.warehouse(user, rows)
            load.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty().forEach { line ->
                val product = rows("api/v1/business/products").find { it.text("code") == line.text("productCode") }?.text("id") ?: return@forEach
                val stock = rows("api/v1/business/stock-lines").find { it.text("warehouseId") == warehouse && it.text("productId") == product && it.text("condition") == "1" }
                    ?: JsonObject().apply { addProperty("warehouseId", warehouse.toLong()); addProperty("productId", product.toLong()); addProperty("condition", 1); addProperty("quantity", "0") }
                        .also { rows("api/v1/business/stock-lines").add(it) }
                stock.addProperty("quantity", (stock.text("quantity").toBigDecimal() + line.text("quantity").toBigDecimal()).toPlainString())
            }
        }
        load.addProperty("decidedAtUtc", Instant.now().toString())
        return 200 to message("Araç yüklemesi alındı")
    }

    // The web's decisions over a user's mobile records: the list, then an answer confirmed by the SMS
    // code sent to the user's phone; the receipt (and a rejection's reason) is stored once.
    private fun webDecision(path: String, query: Map<String, String?>, input: JsonObject, user: JsonObject, decisions: List<JsonObject>): Pair<Int, JsonElement> {
        val mine = decisions.filter { it.text("email") == user.text("email") }
        if (path == DECISIONS) return 200 to JsonObject().apply {
            addProperty("snapshotAtUtc", query["snapshotAtUtc"] ?: Instant.now().toString())
            add("decisions", JsonArray().apply { mine.forEach { add(it.deepCopy().apply { remove("email"); remove("phone"); remove("challenge"); if (!has("receipt")) add("receipt", JsonNull.INSTANCE) }) } })
            addProperty("more", false)
        }
        val decision = mine.find { it.text("id") == path.removePrefix(DECISIONS).trim('/').substringBefore('/') } ?: return 404 to message("Web kararı bulunamadı.")
        if (decision.has("receipt")) return 409 to message("Bu web kararı zaten yanıtlandı.")
        val grant = input.getAsJsonObject("challengeGrant")
        if (grant == null) {
            val code = Random.nextInt(100_000, 1_000_000).toString()
            decision.add("challenge", JsonObject().apply { addProperty("token", UUID.randomUUID().toString()); addProperty("code", code); add("accept", input["accept"]); add("reason", input["reason"]) })
            inbox.add(decision.text("phone") to "Web kararı ${decision.text("resourceId")} mutabakat kodunuz: $code")
            return 200 to JsonObject().apply { addProperty("phone", "•••• " + decision.text("phone").takeLast(4)); add("challengeGrant", JsonObject().apply { add("token", decision.getAsJsonObject("challenge")["token"]) }) }
        }
        val challenge = decision.getAsJsonObject("challenge")?.takeIf { it.text("token") == grant.text("token") } ?: return 404 to message("SMS doğrulaması bulunamadı; kodu yeniden isteyin.")
        if (challenge.text("code") != input.text("code")) return 400 to message("SMS kodu hatalı.")
        val receipt = JsonObject().apply { add("accepted", challenge["accept"]); addProperty("receiptId", "MUT-${decision.text("id")}-${challenge.text("code").take(3)}"); addProperty("atUtc", Instant.now().toString()) }
        decision.add("receipt", receipt)
        if (challenge.text("accept") == "false") decision.add("rejectReason", challenge["reason"])
        return 200 to JsonObject().apply { add("receipt", receipt) }
    }

    private fun day(row: JsonObject) = row.deepCopy().apply { remove("email") }

    private fun status(day: JsonObject?) = JsonObject().apply {
        addProperty("enabled", true)
        add("day", day?.let(::day) ?: JsonNull.INSTANCE)
        if (day?.has("endOperationId") == true) add("preparedEndOperationId", day["endOperationId"])
    }

    // The day's package: today and the month after it, the user's open service tickets and the
    // rep's sales field data.
    private fun dataPackage(operationId: String, revision: Int, user: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
        addProperty("downloadOperationId", operationId)
        addProperty("revision", revision.toString())
        addProperty("from", today.toString())
        addProperty("until", today.plusMonths(1).toString())
        addProperty("downloadedAtUtc", Instant.now().toString())
        val userId = user.getAsJsonObject("scope")?.text("userId").orEmpty()
        val own = ServiceStubs.ownWork(rows("api/v1/service/tickets"), userId)
        add("work", JsonArray().apply { own.forEach { add(it.deepCopy()) } })
        add("history", JsonArray())
        // Each open ticket assigned to the user may be worked without a connection, under a permit of this download.
        own.filter { userId.isNotEmpty() }.forEach { ticket ->
            add("ticket-" + ticket.text("id"), JsonObject().apply { add("ticket", ticket.deepCopy()); addProperty("offlinePermit", "permit-${ticket.text("id")}-$operationId") })
        }
        // The defined reasons that cancel or reschedule a visit.
        add("reasons", JsonObject().apply {
            listOf("cancellation", "rescheduling").forEach { kind ->
                add(kind, JsonArray().apply { rows("api/v1/service/visit-reasons").filter { it.text("kind") == kind }.forEach { add(it["text"]) } })
            }
        })
        addProperty("departurePhotoRequired", false)
        // The rep's own field data (route, customers, van stock), as the online read gives it.
        add("salesField", SalesVisitStub.own(user, rows))
        add("salesFieldNumberRanges", numberRanges(user, today.year, rows))
    }

    // The rep's reservation of document numbers for the year: a range of each series (e-invoice 101, e-archive
    // 102, collection 2), made at the rep's first download; each rep's ranges follow those of the reps before.
    private fun numberRanges(user: JsonObject, year: Int, rows: (String) -> MutableList<JsonObject>): JsonObject {
        val reservations = rows("api/v1/sales-field/number-reservations")
        val reservation = reservations.find { it.text("email") == user.text("email") && it.text("year") == year.toString() } ?: JsonObject().apply {
            val first = reservations.count { it.text("year") == year.toString() } * 100_000L + 1
            addProperty("email", user.text("email")); addProperty("year", year)
            addProperty("numberReservation", "NR-$year-${reservations.size + 1}")
            add("numberRanges", JsonArray().apply {
                mapOf(101 to "SFE", 102 to "SFA", 2 to "STH").forEach { (kind, prefix) ->
                    add(JsonObject().apply { addProperty("kind", kind); addProperty("year", year); addProperty("prefix", prefix); addProperty("first", first); addProperty("last", first + 99_999) })
                }
            })
        }.also { reservations.add(it) }
        return reservation.deepCopy().apply { remove("email"); remove("year") }
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
