/*
 * Part of the server stand-in (see StubServer): one service ticket as the ticket screens read it.
 * The detail answers the stored ticket record inside its envelope (ticket, row version, work notes,
 * history of work notes); the printable service form and the record's correction form are built from
 * the same record, and a correction (api/v1/service/calendar/{id}/correct) writes the corrected fields
 * back when it carries the ticket's current row version; photos and signatures sent from the device
 * join the ticket. A ticket's parts (ServiceTicketStub.parts): its order options, a line's price preview,
 * the stored exchange rates (api/v1/exchange-rates) and the parts order, whose lines join the ticket's
 * products; and the settings' maintenance tools, computed from the stored formats, visits and tickets.
 * A work note or status change written against an older row version is refused, as is a write to a ticket, photo or asset
 * that isn't there or has changed (an asset given to no customer too); a record kept on the device is compared with
 * the stored ticket and decided (ServiceTicketStub.evidence).
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

object ServiceTicketStub {
    private const val TICKETS = "api/v1/service/tickets"
    private const val MISSING = "Servis kaydı bulunamadı."
    private const val CHANGED = "Fiş değişmiş."

    /** The answer for a ticket path whose shape is computed here, or null for the other service answers; a wrong id or row version is [Refused]. */
    fun answer(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): JsonElement? {
        val parts = path.split('/')
        if (method == "POST" && parts.size == 6 && path.startsWith("api/v1/service/calendar/") && parts[5] == "correct") {
            val ticket = rows(TICKETS).find { it.text("id") == parts[4] } ?: throw Refused(404, MISSING)
            val input = body as? JsonObject ?: return null
            if (input.text("rowVersion") != ticket.text("rowVersion")) throw Refused(409, CHANGED)
            correctable.forEach { (key, _) -> input.get(key)?.takeIf { it.isJsonPrimitive }?.let { ticket.add(key, it) } }
            ticket.addProperty("correctionNote", input.text("note"))
            ticket.addProperty("rowVersion", ((ticket.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
            return JsonObject().apply { addProperty("message", "Kayıt düzeltildi.") }
        }
        // A visit's surveys (the active service surveys: stage 7 before, 8 after the service) with those answered on it,
        // a survey's answers kept on the visit, and the visit's workflow step.
        if (parts.size == 8 && path.startsWith("$TICKETS/") && parts[5] == "visits" && parts[7] in setOf("anketler", "progress")) {
            val visit = rows("api/v1/service/visits").find { it.text("id") == parts[6] && it.text("ticketId") == parts[4] } ?: throw Refused(404, "Ziyaret bulunamadı.")
            val answers = rows("api/v1/service/visit-surveys")
            val surveys = rows("api/v1/business/sales-field/surveys").filter { it.text("isActive") != "false" && it.text("stage") in setOf("7", "8") }
            val input = body as? JsonObject
            return when {
                parts[7] == "progress" && input != null -> visit.apply { add("step", input.get("step")) }
                method == "GET" -> JsonObject().apply {
                    add("surveys", JsonArray().apply {
                        surveys.forEach { survey ->
                            add(JsonObject().apply {
                                listOf("id", "name", "version", "startDate", "endDate", "questions").forEach { key -> survey[key]?.let { add(key, it) } }
                                add("target", JsonObject().apply { add("stage", survey["stage"]); add("required", survey["required"]) })
                            })
                        }
                    })
                    add("answeredSurveyIds", JsonArray().apply { answers.filter { it.text("visitId") == parts[6] }.forEach { add(it["surveyId"]) } })
                }
                input != null && surveys.any { it.text("id") == input.text("surveyId") } && answers.none { it.text("visitId") == parts[6] && it.text("surveyId") == input.text("surveyId") } ->
                    input.deepCopy().apply { addProperty("id", answers.size + 1); addProperty("ticketId", parts[4].toLong()); addProperty("visitId", parts[6].toLong()) }.also { answers.add(it) }
                else -> throw Refused(409, "Anket bu ziyarette yanıtlanmış ya da etkin değil.")
            }
        }
        // A stored photo's content.
        if (method == "GET" && parts.size == 7 && path.startsWith("$TICKETS/") && parts[5] == "photos")
            return rows(TICKETS).find { it.text("id") == parts[4] }?.getAsJsonArray("photos")?.map { it.asJsonObject }?.find { it.text("id") == parts[6] } ?: throw Refused(404, "Fotoğraf bulunamadı.")
        // A photo or signature the device sends (once per operation) joins the ticket when it carries the current row version.
        if (method == "POST" && parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] in setOf("photos", "signatures")) {
            val ticket = rows(TICKETS).find { it.text("id") == parts[4] } ?: throw Refused(404, MISSING)
            val input = body as? JsonObject ?: return null
            val media = ticket.getAsJsonArray(parts[5]) ?: JsonArray().also { ticket.add(parts[5], it) }
            media.map { it.asJsonObject }.find { it.text("operationId") == input.text("operationId") }?.let { return it }
            if (input.text("rowVersion") != ticket.text("rowVersion")) throw Refused(409, CHANGED)
            return JsonObject().apply {
                addProperty("id", media.size() + 1)
                addProperty("operationId", input.text("operationId"))
                if (parts[5] == "photos") {
                    addProperty("kind", input.text("kind").toIntOrNull() ?: 1)
                    addProperty("caption", input.text("caption"))
                    addProperty("contentBase64", input.text("contentBase64"))
                    addProperty("size", java.util.Base64.getDecoder().decode(input.text("contentBase64")).size)
                } else {
                    addProperty("signerName", input.text("signerName"))
                    addProperty("strokeCount", input.getAsJsonArray("strokes")?.size() ?: 0)
                }
            }.also {
                media.add(it)
                ticket.addProperty("rowVersion", ((ticket.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
            }
        }
        // A photo withdrawn to be taken again leaves the ticket when the request carries the current row version.
        if (method == "POST" && parts.size == 8 && path.startsWith("$TICKETS/") && parts[5] == "photos" && parts[7] == "withdraw") {
            val ticket = rows(TICKETS).find { it.text("id") == parts[4] } ?: throw Refused(404, MISSING)
            val input = body as? JsonObject ?: return null
            val photos = ticket.getAsJsonArray("photos") ?: JsonArray()
            val photo = photos.find { it.asJsonObject.text("id") == parts[6] } ?: throw Refused(404, "Fotoğraf bulunamadı.")
            if (input.text("rowVersion") != ticket.text("rowVersion")) throw Refused(409, CHANGED)
            photos.remove(photo)
            ticket.addProperty("rowVersion", ((ticket.text("rowVersion").toIntOrNull() ?: 0) + 1).toString())
            return JsonObject().apply { addProperty("message", input.text("note")) }
        }
        if (method != "GET" || !path.startsWith("$TICKETS/") || parts.size !in 5..6) return null
        val ticket = rows(TICKETS).find { it.text("id") == parts[4] } ?: return null
        return when (parts.getOrNull(5)) {
            null -> JsonObject().apply {
                add("ticket", ticket)
                addProperty("rowVersion", ticket.text("rowVersion"))
                val work = ticket.getAsJsonArray("workNotes") ?: JsonArray()
                add("workNotes", JsonArray().apply { work.forEachIndexed { index, note -> add(note.asJsonObject.deepCopy().apply { if (!has("id")) addProperty("id", index + 1) }) } })
                add("photos", ticket.getAsJsonArray("photos") ?: JsonArray())
                add("signatures", ticket.getAsJsonArray("signatures") ?: JsonArray())
                add("products", ticket.getAsJsonArray("products") ?: JsonArray())
                add("history", JsonArray().apply {
                    work.forEachIndexed { index, note ->
                        add(JsonObject().apply {
                            addProperty("id", index + 1)
                            addProperty("atUtc", note.asJsonObject.text("createdAtUtc"))
                            addProperty("action", "İş kaydı")
                            addProperty("note", note.asJsonObject.text("note"))
                        })
                    }
                })
            }
            "document" -> JsonObject().apply {
                addProperty("title", "Servis formu ${ticket.text("code")}")
                addProperty(
                    "html",
                    "<html><body><h1>Servis formu ${ticket.text("code")}</h1><p>Müşteri: ${ticket.text("customerName")}</p>" +
                        "<p>Talep / arıza: ${ticket.text("description")}</p><p>Personel: ${ticket.text("personnelName")}</p></body></html>",
                )
            }
            "correction-form" -> JsonObject().apply {
                addProperty("token", "correction-${ticket.text("id")}-${ticket.text("rowVersion")}")
                addProperty("rowVersion", ticket.text("rowVersion"))
                addProperty("code", ticket.text("code"))
                add("fields", JsonArray().apply {
                    (correctable + ("note" to "Düzeltme notu")).forEach { (key, label) ->
                        add(JsonObject().apply {
                            addProperty("key", key)
                            addProperty("label", label)
                            addProperty("kind", if (key == "description" || key == "note") "multiline" else "text")
                            addProperty("value", if (key == "note") "" else ticket.text(key))
                        })
                    }
                })
            }
            else -> null
        }
    }

    /** A work note or status change that carries another row version than the ticket's: the ticket changed since the device read it (answered 409). */
    fun stale(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): Boolean {
        val parts = path.split('/')
        if (method != "POST" || parts.size != 6 || !path.startsWith("$TICKETS/") || parts[5] !in setOf("work-notes", "status")) return false
        val ticket = rows(TICKETS).find { it.text("id") == parts[4] } ?: return false
        return (body as? JsonObject)?.text("rowVersion")?.let { it.isNotEmpty() && it != ticket.text("rowVersion") } == true
    }

    /**
     * The evidence review (api/v1/mobile/evidence/{ticket}/review): a record kept on the device beside the stored ticket
     * (its detail, visits and parts orders) with the ticket's row version as the compared revision. A decided record answers
     * its resolution, one the ticket already holds (by operation) answers applied. A decision (.../resolve) is kept when it
     * names the ticket's current revision; null answers 409.
     */
    fun evidence(path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): JsonObject? {
        val parts = path.split('/')
        val ticket = rows(TICKETS).find { it.text("id") == parts.getOrNull(4) } ?: return null
        val input = body as? JsonObject ?: return null
        val resolve = parts.getOrNull(5) == "resolve"
        val command = (if (resolve) input.getAsJsonObject("command") else input) ?: return null
        val operation = command.getAsJsonObject("body")?.text("operationId") ?: return null
        val decisions = rows("api/v1/mobile/evidence")
        decisions.find { it.text("operationId") == operation }?.let { return JsonObject().apply { add("resolution", it) } }
        if (listOf("workNotes", "photos", "signatures").any { key -> ticket.getAsJsonArray(key)?.any { it.asJsonObject.text("operationId") == operation } == true }) {
            return JsonObject().apply { addProperty("applied", true) }
        }
        if (resolve) {
            if (input.text("revision") != ticket.text("rowVersion")) return null
            val resolution = JsonObject().apply {
                addProperty("operationId", operation)
                addProperty("choice", input.text("choice"))
                addProperty("revision", input.text("revision"))
                input.get("replacementOperationId")?.let { add("replacementOperationId", it) }
            }
            decisions.add(resolution)
            return JsonObject().apply { add("resolution", resolution) }
        }
        val orders = ticket.getAsJsonArray("products")?.map { it.asJsonObject.text("orderId") }.orEmpty().toSet()
        return JsonObject().apply {
            add("snapshot", JsonObject().apply {
                add("detail", answer("GET", "$TICKETS/${ticket.text("id")}", JsonObject(), rows))
                add("visits", JsonArray().apply { rows("api/v1/service/visits").filter { it.text("ticketId") == ticket.text("id") }.forEach(::add) })
                add("commerce", JsonArray().apply {
                    rows("api/v1/business/sales-orders").filter { it.text("id") in orders }.forEach { order ->
                        add(JsonObject().apply {
                            addProperty("number", order.text("orderNumber"))
                            addProperty("total", order.getAsJsonArray("lines").sumOf { BigDecimal(it.asJsonObject.text("lineTotal")) })
                            addProperty("currencyCode", order.text("currencyCode"))
                        })
                    }
                })
            })
            addProperty("revision", ticket.text("rowVersion"))
            addProperty("canReconfirm", command.text("kind") in setOf("photo", "signature"))
        }
    }

    private val partsPath = Regex("api/v1/(service/tickets|commands/service-tickets)/(\\d+)/parts(/options|/preview)?")
    private val tools = setOf("settings/offer-feedback-template", "settings/offer-feedback-formats", "visits/cancellation-reasons", "visits/rescheduling-reasons", "settings/archive-cleanup", "settings/field-form-backup")

    fun handles(path: String) = path == "api/v1/exchange-rates/current" || partsPath.matches(path) || path.removePrefix("api/v1/service/") in tools

    /** A ticket's parts, the exchange rate and the maintenance tools; null answers 404. */
    fun parts(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val products = rows("api/v1/business/products")
        if (path == "api/v1/exchange-rates/current") {
            // The latest stored rate of the currency on or before the day asked for.
            val day = query["date"].orEmpty()
            return rows("api/v1/exchange-rates").filter { it.text("currencyCode") == query["currencyCode"] && it.text("rateDate") <= day.ifBlank { "9999" } }
                .maxByOrNull { it.text("rateDate") }?.deepCopy()?.apply { addProperty("source", "stored"); addProperty("providerName", "Merkez Bankası") }
        }
        path.removePrefix("api/v1/service/").takeIf { it in tools }?.let { return tool(it, rows) }
        val match = partsPath.matchEntire(path) ?: return null
        val ticket = rows(TICKETS).find { it.text("id") == match.groupValues[2] } ?: return null
        fun priced(productId: String, quantity: BigDecimal, rate: BigDecimal, manual: String?, discount: BigDecimal): JsonObject? {
            val product = products.find { it.text("id") == productId } ?: return null
            val unit = manual?.toBigDecimalOrNull() ?: BigDecimal(product.text("salesPrice")).divide(rate, 2, RoundingMode.HALF_UP)
            val net = (quantity * unit * (BigDecimal(100) - discount)).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
            val vat = (net * BigDecimal(product.text("vatRate").ifBlank { "0" })).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
            return JsonObject().apply {
                addProperty("productId", productId); addProperty("productName", product.text("name")); addProperty("quantity", quantity.toPlainString())
                addProperty("unitPrice", unit.toPlainString()); addProperty("netAmount", net.toPlainString()); addProperty("vatAmount", vat.toPlainString())
                addProperty("lineTotal", (net + vat).toPlainString())
            }
        }
        return when (match.groupValues[3]) {
            "/options" -> JsonObject().apply {
                add("customers", JsonArray().apply {
                    add(JsonObject().apply { addProperty("id", ticket.text("customerId").ifBlank { "0" }.toLong()); addProperty("name", ticket.text("customerName")) })
                })
                add("products", JsonArray().apply { products.filter { it.get("isActive")?.asBoolean != false }.forEach(::add) })
                add("warehouses", JsonArray().apply { rows("api/v1/business/warehouses").forEach(::add) })
            }
            "/preview" -> priced(query["productId"].orEmpty(), BigDecimal(query["quantity"] ?: "1"), BigDecimal(query["exchangeRate"] ?: "1"), query["manualUnitPrice"], BigDecimal(query["manualDiscountRate"] ?: "0"))
            else -> {
                if (method != "POST") return null
                // An order sent with no currency (the device's kept parts order) is in lira.
                val order = (body as JsonObject).deepCopy().apply { if (text("currencyCode").isBlank()) addProperty("currencyCode", "TRY") }
                val rate = BigDecimal(order.text("exchangeRate").ifBlank { "1" })
                val lines = order.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty().map { line ->
                    priced(line.text("productId"), BigDecimal(line.text("quantity")), rate, line.text("manualUnitPrice").ifBlank { null }, BigDecimal(line.text("manualDiscountRate").ifBlank { "0" })) ?: return null
                }
                val id = newId()
                order.addProperty("id", id)
                order.addProperty("orderNumber", "SS-$id")
                order.addProperty("customerName", ticket.text("customerName"))
                order.add("lines", JsonArray().apply { lines.forEach(::add) })
                rows("api/v1/business/sales-orders").add(order)
                val ordered = ticket.getAsJsonArray("products") ?: JsonArray().also { ticket.add("products", it) }
                lines.forEach { line -> ordered.add(line.deepCopy().apply { addProperty("orderId", id); addProperty("currencyCode", order.text("currencyCode")) }) }
                JsonObject().apply { addProperty("id", id); addProperty("orderNumber", "SS-$id") }
            }
        }
    }

    /**
     * The settings' maintenance tools: the offer feedback report format (made once, then listed), the
     * reasons recorded on cancelled and rescheduled visits, the archive's leftover files (photos of
     * deleted tickets, removed) and a backup of the service form data (the stored tickets).
     */
    private fun tool(name: String, rows: (String) -> MutableList<JsonObject>): JsonElement {
        val formats = rows("api/v1/service/offer-feedback-formats")
        val visits = rows("api/v1/service/visits")
        return when (name) {
            "settings/offer-feedback-template" -> (formats.firstOrNull() ?: JsonObject().apply {
                addProperty("extension", "csv"); addProperty("formatTitle", "Teklif geri bildirim raporu")
                addProperty("description", "Müşteri, teklif, puan ve yorum sütunları")
            }.also(formats::add))
            "settings/offer-feedback-formats" -> JsonArray().apply { formats.forEach(::add) }
            "visits/cancellation-reasons", "visits/rescheduling-reasons" -> JsonArray().apply {
                // A cancelled visit keeps its reason with the cancelled flag; a rescheduled one without it.
                visits.filter { (it.text("cancelled") == "true") == name.startsWith("visits/cancel") }.map { it.text("reason") }.filter(String::isNotBlank).distinct().forEach(::add)
            }
            "settings/archive-cleanup" -> JsonObject().apply {
                val leftovers = rows(TICKETS).filter { it.get("isDeleted")?.asBoolean == true }.sumOf { ticket -> ticket.remove("photos")?.asJsonArray?.size() ?: 0 }
                addProperty("deletedCount", leftovers)
            }
            else -> JsonObject().apply {
                addProperty("filename", "saha-servis-formu-yedek.json")
                addProperty("content", JsonArray().apply { rows(TICKETS).forEach(::add) }.toString())
            }
        }
    }

    // The record's fields a correction may change, with their labels.
    private val correctable = listOf(
        "description" to "Talep / arıza",
        "serviceAddress" to "Servis adresi",
        "contactName" to "İlgili kişi",
        "contactPhone" to "Telefon",
        "serialNumber" to "Seri no",
    )

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}

/*
 * Part of the server stand-in (see StubServer): service assets management (api/v1/service/assets-management),
 * kept in the api/v1/service/assets records that a customer's assets also come from: the list with
 * its search, one asset with its movement choices, the asset form, creating or changing an asset, and
 * a movement (assign to a customer, take in for repair, give back, take back for good) that moves
 * the asset and adds to its history.
 */
object ServiceAssetStub {
    private const val ASSETS = "api/v1/service/assets"
    private const val PATH = "api/v1/service/assets-management"
    private val actions = listOf("1" to "Müşteriye zimmetle / kurulum", "2" to "Tamir için geçici teslim al", "3" to "Müşteriye geri teslim et", "4" to "Kalıcı geri al / zimmeti kapat")
    private val fields = listOf("name" to "Varlık adı", "code" to "Varlık kodu", "brand" to "Marka", "model" to "Model", "serialNumber" to "Seri no")

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        if (!path.startsWith(PATH)) return null
        val parts = path.removePrefix(PATH).trim('/').split('/').filter { it.isNotEmpty() }
        val assets = rows(ASSETS)
        val asset = parts.firstOrNull()?.let { id -> assets.find { it.text("id") == id } }
        return when {
            method == "GET" && parts.isEmpty() -> JsonObject().apply {
                val term = query["query"].orEmpty().trim()
                add("assets", JsonArray().apply {
                    assets.filter { row -> term.isEmpty() || fields.any { (key, _) -> row.text(key).contains(term, true) } }.forEach { add(it) }
                })
                addProperty("canCreate", true)
            }
            method == "GET" && parts.lastOrNull() == "form" -> JsonObject().apply {
                addProperty("token", "asset-form")
                addProperty("rowVersion", asset?.text("rowVersion"))
                addProperty("title", if (asset == null) "Varlık bilgileri" else asset.text("name"))
                add("fields", JsonArray().apply {
                    fields.forEach { (key, label) ->
                        add(JsonObject().apply {
                            addProperty("key", key); addProperty("label", label); addProperty("kind", "text")
                            addProperty("value", asset?.text(key).orEmpty())
                        })
                    }
                })
            }
            method == "GET" && parts.size == 1 && asset != null -> JsonObject().apply {
                addProperty("token", "asset-${asset.text("id")}")
                addProperty("rowVersion", asset.text("rowVersion"))
                add("asset", asset)
                addProperty("customerName", asset.text("customerName"))
                addProperty("canEdit", true)
                add("history", asset.getAsJsonArray("history") ?: JsonArray())
                add("actions", choices(actions))
                add("customers", choices(rows("api/v1/business/customers").map { it.text("id") to it.text("name") }))
                add("contracts", JsonArray())
            }
            method == "POST" && parts.isEmpty() -> saved(JsonObject().apply {
                addProperty("id", newId()); addProperty("ownership", 1); addProperty("location", 1); addProperty("rowVersion", "1")
                add("history", JsonArray())
                fields.forEach { (key, _) -> addProperty(key, (body as JsonObject).text(key)) }
            }.also { assets.add(it) })
            method == "POST" && parts.size == 1 && asset != null -> saved(asset.apply {
                fields.forEach { (key, _) -> (body as JsonObject).get(key)?.takeIf { it.isJsonPrimitive }?.let { add(key, it) } }
                written()
            })
            method == "POST" && parts.size == 2 && parts[1] == "movement" && asset != null -> {
                val input = body as JsonObject
                if (input.text("rowVersion") != asset.text("rowVersion")) throw Refused(409, "Varlık başka bir oturumda değişti; yenileyin.")
                val action = input.text("action").toIntOrNull() ?: throw Refused(400, "İşlemi seçin.")
                val customer = rows("api/v1/business/customers").find { it.text("id") == input.text("customerId") }
                if (action == 1 && customer == null) throw Refused(400, "Zimmet için müşteriyi seçin.")
                val location = when (action) { 1, 3 -> 2; 2 -> 3; else -> 1 }
                asset.addProperty("location", location)
                if (customer != null) { asset.addProperty("customerId", customer.text("id").toLong()); asset.addProperty("customerName", customer.text("name")) }
                if (action == 4) { asset.remove("customerId"); asset.remove("customerName") }
                val history = asset.getAsJsonArray("history") ?: JsonArray().also { asset.add("history", it) }
                history.add(JsonObject().apply {
                    addProperty("id", history.size() + 1)
                    addProperty("atUtc", java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).toString())
                    addProperty("action", action); addProperty("location", location); addProperty("note", input.text("note"))
                })
                asset.written()
                saved(asset)
            }
            asset == null && parts.isNotEmpty() && parts.first() != "form" -> throw Refused(404, "Varlık bulunamadı.")
            else -> null
        }
    }

    private fun choices(pairs: List<Pair<String, String>>) = JsonArray().apply {
        pairs.forEach { (value, label) -> add(JsonObject().apply { addProperty("value", value); addProperty("label", label) }) }
    }

    private fun saved(asset: JsonObject) = JsonObject().apply { add("id", asset.get("id")) }

    private fun JsonObject.written() = addProperty("rowVersion", ((text("rowVersion").toIntOrNull() ?: 0) + 1).toString())

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
