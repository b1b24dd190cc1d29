/*
 * The server stand-in's answers for the service area whose shape the generic resource does not
 * give: the ticket list as a plain array with its filters, ticket creation (code SV-<id>; a new customer and device are stored), the
 * deleted flag, the status and work notes (each write a new row version), a ticket's visits and
 * closing one by hand, the signed-in technician's own work and visits (arrive, depart, cancel,
 * reschedule; idempotent by operationId), a service request's management view and its decision
 * (accepting opens a ticket), location sharing sessions (api/v1/{mobile|service}/location) with their points, the ticket form's choices
 * (customers by search, personnel, customer types, price lists) and a customer's assets, the seeded service personnel and a ticket's assignment (to the person's user),
 * the visit reasons by kind, and the feedback report computed from the rated tickets. A user without Service.Tickets.ViewAll lists only
 * the tickets assigned to them. Everything else under api/v1/service/ (a ticket's
 * record, for one) is the generic resource.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset

object ServiceStubs {
    private const val TICKETS = "api/v1/service/tickets"
    private const val VISITS = "api/v1/service/visits"
    private const val REQUESTS = "api/v1/service/requests"
    private const val PERSONNEL = "api/v1/service/personnel"
    private const val CUSTOMERS = "api/v1/business/customers"
    private const val ASSETS = "api/v1/service/assets"
    private const val TICKET_MISSING = "Servis kaydı bulunamadı."
    private const val VISIT_MISSING = "Ziyaret bulunamadı."
    private const val REQUEST_MISSING = "Başvuru bulunamadı."

    /** The answer for a path whose shape is computed here, or null for the generic resource; a wrong id or row version is [Refused]. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, user: JsonObject, newId: () -> Long): JsonElement? {
        val parts = path.split('/')
        val userId = user.getAsJsonObject("scope")?.text("userId").orEmpty()
        return when {
            path == "$TICKETS/mine/work" -> JsonArray().apply { ownWork(rows(TICKETS), userId).forEach { add(it) } }
            path == "$VISITS/mine" -> JsonArray().apply { rows(VISITS).filter { it.text("userId") == userId }.forEach { add(it) } }
            // The defined reasons of cancelled and rescheduled visits, by kind.
            path == "$VISITS/reasons" -> JsonObject().apply {
                listOf("cancellation", "rescheduling").forEach { kind ->
                    add(kind, JsonArray().apply { rows("api/v1/service/visit-reasons").filter { it.text("kind") == kind }.forEach { add(it.get("text")) } })
                }
            }
            path == "$TICKETS/personnel" -> JsonArray().apply { rows(PERSONNEL).forEach { add(it) } }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "assignment" && method == "POST" ->
                assign(rows(TICKETS).find { it.text("id") == parts[4] } ?: throw Refused(404, TICKET_MISSING), body as JsonObject, rows(PERSONNEL))
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "visits" && method == "POST" ->
                visitArrival(rows(TICKETS).find { it.text("id") == parts[4] } ?: throw Refused(404, TICKET_MISSING), body as JsonObject, rows(VISITS), userId, newId)
            parts.size == 8 && path.startsWith("$TICKETS/") && parts[5] == "visits" && method == "POST" ->
                rows(VISITS).find { it.text("id") == parts[6] && it.text("ticketId") == parts[4] }?.apply {
                    val input = body as JsonObject
                    val now = OffsetDateTime.now(ZoneOffset.UTC).toString()
                    when (parts[7]) {
                        "depart" -> { addProperty("departedAtUtc", now); add("departureNote", input.get("note")); add("departureLocation", input.get("location")) }
                        "cancel" -> { addProperty("departedAtUtc", now); addProperty("cancelled", true); add("reason", input.get("reason")) }
                        "reschedule" -> { addProperty("departedAtUtc", now); add("reason", input.get("reason")); rows(TICKETS).find { it.text("id") == parts[4] }?.add("plannedAtUtc", input.get("plannedAtUtc")) }
                        else -> return null
                    }
                    written()
                } ?: throw Refused(404, VISIT_MISSING)
            path == TICKETS && method == "GET" -> tickets(rows(TICKETS).filter { viewsAll(user) || it.text("assignedUserId") == userId }, query)
            path == TICKETS && method == "POST" -> {
                val id = newId()
                (body as? JsonObject ?: JsonObject()).deepCopy().apply {
                    addProperty("id", id)
                    addProperty("code", "SV-$id")
                    addProperty("status", 1)
                    addProperty("rowVersion", "1")
                    addProperty("isDeleted", false)
                    addProperty("createdAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    // A ticket created with a technician is assigned, as an assignment makes it.
                    rows(PERSONNEL).find { it.text("id") == text("personnelId") }?.let { assignTo(it); addProperty("status", 2) }
                    // The chosen customer or the new one sent with the ticket (then a customer), and the chosen asset or the new device (then the customer's).
                    (get("newCustomer") as? JsonObject)?.let { add("customerId", newCustomer(it, rows, newId).get("id")) }
                    val customer = rows(CUSTOMERS).find { it.text("id") == text("customerId") }
                    addProperty("customerName", customer?.text("name"))
                    val serial = get("serialNumber")
                    (get("newAsset") as? JsonObject)?.let { sent ->
                        add("assetId", JsonObject().apply {
                            addProperty("id", newId()); listOf("name", "brand", "model").forEach { add(it, sent.get(it)) }
                            add("serialNumber", serial); addProperty("ownership", 1); addProperty("location", 2)
                            add("customerId", customer?.get("id")); addProperty("customerName", customer?.text("name")); addProperty("rowVersion", "1"); add("history", JsonArray())
                        }.also { rows(ASSETS).add(it) }.get("id"))
                    }
                    add("customerAssets", JsonArray().apply { rows(ASSETS).filter { it.text("id") == text("assetId") }.forEach { add(it) } })
                }.also { rows(TICKETS).add(it) }
            }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "set-deleted" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply { addProperty("isDeleted", query["deleted"] == "true"); written() } ?: throw Refused(404, TICKET_MISSING)
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "status" && method == "POST" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply { add("status", (body as JsonObject).get("status")); written() } ?: throw Refused(404, TICKET_MISSING)
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "work-notes" && method == "POST" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply {
                    (getAsJsonArray("workNotes") ?: JsonArray().also { add("workNotes", it) }).add(JsonObject().apply {
                        add("note", (body as JsonObject).get("note"))
                        add("operationId", body.get("operationId"))
                        addProperty("createdAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    })
                    written()
                } ?: throw Refused(404, TICKET_MISSING)
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "visits" && method == "GET" ->
                JsonArray().apply { rows(VISITS).filter { it.text("ticketId") == parts[4] }.forEach { add(it) } }
            parts.size == 6 && path.startsWith("$VISITS/") && parts[5] == "manual-completion" ->
                rows(VISITS).find { it.text("id") == parts[4] }?.apply {
                    addProperty("exitedAt", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    addProperty("departedAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    addProperty("endReason", query["reason"])
                    addProperty("completionSource", "MANUAL")
                    written()
                } ?: throw Refused(404, VISIT_MISSING)
            path == REQUESTS && method == "GET" -> JsonArray().apply { rows(REQUESTS).forEach { add(it) } }
            parts.size == 6 && path.startsWith("$REQUESTS/") && parts[5] == "management" ->
                rows(REQUESTS).find { it.text("id") == parts[4] }?.let { request ->
                    val open = request.text("status") in setOf("1", "2")
                    JsonObject().apply {
                        add("request", request)
                        addProperty("canReject", open)
                        addProperty("canAccept", open)
                        add("customers", JsonArray().apply {
                            rows("api/v1/business/customers").forEach { customer ->
                                add(JsonObject().apply {
                                    addProperty("id", customer.text("id").toLong())
                                    addProperty("label", customer.text("name"))
                                    addProperty("name", customer.text("name"))
                                    addProperty("phone", customer.text("phone"))
                                })
                            }
                        })
                    }
                } ?: throw Refused(404, REQUEST_MISSING)
            parts.size == 6 && path.startsWith("$REQUESTS/") && parts[5] == "resolve" && method == "POST" ->
                resolveRequest(rows(REQUESTS).find { it.text("id") == parts[4] } ?: throw Refused(404, REQUEST_MISSING), body as JsonObject, rows, newId)
            // The customers holding the search (at most 50), the service personnel, and a new customer's types and price lists.
            path == "$TICKETS/choices" -> JsonObject().apply {
                add("customers", JsonArray().apply {
                    rows("api/v1/business/customers").filter { it.text("name").contains(query["q"].orEmpty().trim(), true) }.take(50)
                        .forEach { add(JsonObject().apply { addProperty("id", it.text("id").toLong()); addProperty("label", it.text("name")) }) }
                })
                add("personnel", JsonArray().apply { rows(PERSONNEL).forEach { person -> add(person.deepCopy().apply { add("label", person.get("name")) }) } })
                add("customerTypes", JsonArray().apply {
                    rows("api/v1/business/customer-definitions").filter { it.text("kind") == "1" }
                        .forEach { add(JsonObject().apply { addProperty("id", it.text("id").toLong()); addProperty("label", it.text("name")) }) }
                })
                add("priceLists", JsonArray().apply {
                    rows("api/v1/business/price-lists").forEach { add(JsonObject().apply { addProperty("id", it.text("id").toLong()); addProperty("label", it.text("name")) }) }
                })
            }
            parts.size == 6 && path.startsWith("api/v1/service/customers/") && parts[5] == "assets" ->
                JsonArray().apply { rows(ASSETS).filter { it.text("customerId") == parts[4] }.forEach { add(it.deepCopy().apply { addProperty("label", listOf("code", "name", "brand", "model").map { text(it) }.filter(String::isNotBlank).joinToString(" · ")) }) } }
            path == "api/v1/service/feedback-report" -> feedbackReport(rows(TICKETS), query)
            else -> null
        }
    }

    /** Location sharing sessions of api/v1/{mobile|service}/location: the active one, start, points and stop. */
    fun location(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val area = path.split('/')[2]
        val sessions = rows("api/v1/$area/location/sessions")
        val parts = path.split('/')
        val now = OffsetDateTime.now(ZoneOffset.UTC)
        return when {
            parts.size == 5 && parts[4] == "current" -> JsonObject().apply { add("session", sessions.lastOrNull { it.text("isActive") == "true" }) }
            parts.size == 5 && method == "POST" -> JsonObject().apply {
                sessions.forEach { it.addProperty("isActive", false) }
                addProperty("id", newId().toString())
                addProperty("isActive", true)
                addProperty("startedAtUtc", now.minusSeconds(1).toString())
                addProperty("expiresAtUtc", now.plusHours(8).toString())
                addProperty("lastSequence", 0)
            }.also { sessions.add(it) }
            parts.size == 7 && parts[6] == "points" -> sessions.find { it.text("id") == parts[5] }?.let { session ->
                val point = (body as JsonObject).deepCopy().apply { addProperty("sessionId", parts[5]) }
                rows("api/v1/$area/location/points").add(point)
                session.add("lastSequence", point.get("sequence"))
                session.add("lastCapturedAtUtc", point.get("capturedAtUtc"))
                point
            }
            parts.size == 7 && parts[6] == "stop" -> sessions.find { it.text("id") == parts[5] }?.apply { addProperty("isActive", false) }
            else -> null
        }
    }

    // A rejected request keeps the note; an accepted one opens a ticket for the chosen customer card
    // (or, with none, the applicant) and points at it. Only a waiting request is decided, once.
    private fun resolveRequest(request: JsonObject, input: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        if (request.text("status") !in setOf("1", "2") || request.text("rowVersion") != input.text("rowVersion")) throw Refused(409, "Başvuru değişmiş; listeyi yenileyin.")
        request.addProperty("decisionNote", input.text("note"))
        if (input.text("reject") == "true") request.addProperty("status", 4)
        else {
            val customer = rows("api/v1/business/customers").find { it.text("id") == input.text("customerId") }
            val id = newId()
            rows(TICKETS).add(JsonObject().apply {
                addProperty("id", id)
                addProperty("code", "SV-$id")
                addProperty("rowVersion", "1")
                addProperty("customerName", customer?.text("name") ?: request.text("customerName").ifEmpty { request.text("applicantName") })
                addProperty("status", 1)
                addProperty("isDeleted", false)
                addProperty("description", request.text("complaint"))
                addProperty("createdAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                add("customerAssets", JsonArray())
            })
            request.addProperty("status", 3)
            request.addProperty("serviceTicketId", id)
        }
        request.written()
        return request
    }

    // A new customer sent with a ticket: a customer of the sent type and price list, under the next customer code.
    private fun newCustomer(sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long) = JsonObject().apply {
        val customers = rows(CUSTOMERS)
        addProperty("id", newId()); addProperty("code", "M" + (customers.size + 1).toString().padStart(4, '0'))
        listOf("name", "phone", "address", "priceListId").forEach { add(it, sent.get(it)) }
        add("typeId", sent.get("customerTypeId")); addProperty("isActive", true)
        rows("api/v1/business/customer-definitions").find { it.text("id") == sent.text("customerTypeId") }?.let { addProperty("typeName", it.text("name")) }
    }.also { rows(CUSTOMERS).add(it) }

    // The ticket goes to the person, and to the person's user (whose own lists then hold it); a person without one leaves it to no user.
    internal fun JsonObject.assignTo(person: JsonObject) {
        add("personnelId", person.get("id"))
        add("personnelName", person.get("name"))
        add("assignedUserId", person.get("userId"))
    }

    /** The user's own open work: the tickets assigned to them, not deleted, assigned or under way (status 2, 3). */
    internal fun ownWork(tickets: List<JsonObject>, userId: String) =
        tickets.filter { it.text("assignedUserId") == userId && it.text("isDeleted") != "true" && it.text("status") in setOf("2", "3") }

    // A user without Service.Tickets.ViewAll sees only the tickets assigned to them.
    private fun viewsAll(user: JsonObject) = user.getAsJsonArray("permissions")?.any { it.asString == "Service.Tickets.ViewAll" } == true

    // An assignment against the ticket's current row version gives it to a listed person; an open ticket becomes assigned.
    private fun assign(ticket: JsonObject, input: JsonObject, personnel: List<JsonObject>): JsonObject {
        if (input.text("rowVersion") != ticket.text("rowVersion")) throw Refused(409, "Fiş değişmiş.")
        val person = personnel.find { it.text("id") == input.text("personnelId") } ?: throw Refused(400, "Listedeki bir personeli seçin.")
        ticket.assignTo(person)
        ticket.addProperty("assignmentNote", input.text("note"))
        if (ticket.text("status") == "1") ticket.addProperty("status", 2)
        ticket.written()
        return ticket
    }

    /** The user's visit with no exit yet, or null. */
    fun openVisit(visits: List<JsonObject>, user: JsonObject): JsonObject? =
        visits.lastOrNull { it.text("userId") == user.getAsJsonObject("scope")?.text("userId") && it.text("departedAtUtc").isEmpty() }

    // An arrival opens a visit on the ticket (which moves to "in progress"); the same operation sent again answers the same visit.
    private fun visitArrival(ticket: JsonObject, input: JsonObject, visits: MutableList<JsonObject>, userId: String, newId: () -> Long): JsonObject =
        visits.find { it.text("operationId") == input.text("operationId") } ?: JsonObject().apply {
            addProperty("id", newId())
            addProperty("ticketId", ticket.text("id").toLong())
            addProperty("userId", userId)
            addProperty("customerName", ticket.text("customerName"))
            addProperty("arrivedAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
            add("arrivalNote", input.get("note"))
            add("location", input.get("location"))
            add("operationId", input.get("operationId"))
            addProperty("rowVersion", "1")
            ticket.addProperty("status", 3)
            ticket.written()
        }.also { visits.add(it) }

    // Deleted tickets only on request; then the free text, the asset text (any asset field) and the
    // created / planned day (YYYY-MM-DD) narrow the list.
    private fun tickets(rows: List<JsonObject>, query: Map<String, String?>) = JsonArray().apply {
        val term = query["query"].orEmpty().trim()
        val asset = query["assetQuery"].orEmpty().trim()
        fun matches(row: JsonObject, text: String) = row.entrySet().any { (_, value) -> value.isJsonPrimitive && value.asString.contains(text, true) }
        rows.filter { row ->
            (row.text("isDeleted") == "true") == (query["deleted"] == "true") &&
                (term.isEmpty() || matches(row, term)) &&
                (asset.isEmpty() || row.getAsJsonArray("customerAssets")?.any { matches(it.asJsonObject, asset) } == true) &&
                row.text("createdAtUtc").startsWith(query["createdDate"].orEmpty()) &&
                row.text("plannedAtUtc").startsWith(query["serviceDate"].orEmpty())
        }.forEach { add(it) }
    }

    // Ratings come from the tickets that carry one: "low" is 1–2, "high" is 4–5; 20 rows a page.
    private fun feedbackReport(tickets: List<JsonObject>, query: Map<String, String?>): JsonObject {
        val rated = tickets.filter { it.has("rating") }.filter {
            when (query["filter"]) { "low" -> it.text("rating").toInt() <= 2; "high" -> it.text("rating").toInt() >= 4; else -> true }
        }
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return JsonObject().apply {
            add("rows", JsonArray().apply {
                rated.drop((page - 1) * 20).take(20).forEach { ticket ->
                    add(JsonObject().apply {
                        addProperty("id", ticket.text("id").toLong())
                        addProperty("ticketId", ticket.text("id").toLong())
                        addProperty("rating", ticket.text("rating").toInt())
                        addProperty("comment", ticket.text("feedbackComment"))
                        addProperty("customerName", ticket.text("customerName"))
                        addProperty("createdAtUtc", ticket.text("feedbackAtUtc"))
                    })
                }
            })
            addProperty("totalCount", rated.size)
            addProperty("averageRating", if (rated.isEmpty()) 0.0 else rated.map { it.text("rating").toDouble() }.average())
            addProperty("pageCount", maxOf(1, (rated.size + 19) / 20))
        }
    }

    // Each write gives the ticket a new row version.
    private fun JsonObject.written() = addProperty("rowVersion", ((text("rowVersion").toIntOrNull() ?: 0) + 1).toString())

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
