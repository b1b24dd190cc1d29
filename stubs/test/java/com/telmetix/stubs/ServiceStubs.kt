/*
 * The server stand-in's answers for the service area whose shape the generic resource does not
 * give: the ticket list as a plain array with its filters, ticket creation (code SV-<id>), the
 * deleted flag, the status and work notes (each write a new row version), a ticket's visits and
 * closing one by hand, the ticket form's customer choices and a customer's assets, and the feedback
 * report computed from the rated tickets. Everything else under api/v1/service/ (a ticket's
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

    /** The answer for a path whose shape is computed here, or null for the generic resource. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val parts = path.split('/')
        return when {
            path == TICKETS && method == "GET" -> tickets(rows(TICKETS), query)
            path == TICKETS && method == "POST" -> {
                val id = newId()
                (body as? JsonObject ?: JsonObject()).deepCopy().apply {
                    addProperty("id", id)
                    addProperty("code", "SV-$id")
                    addProperty("status", 1)
                    addProperty("rowVersion", "1")
                    addProperty("isDeleted", false)
                    addProperty("createdAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                }.also { rows(TICKETS).add(it) }
            }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "set-deleted" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply { addProperty("isDeleted", query["deleted"] == "true"); written() }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "status" && method == "POST" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply { add("status", (body as JsonObject).get("status")); written() }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "work-notes" && method == "POST" ->
                rows(TICKETS).find { it.text("id") == parts[4] }?.apply {
                    (getAsJsonArray("workNotes") ?: JsonArray().also { add("workNotes", it) }).add(JsonObject().apply {
                        add("note", (body as JsonObject).get("note"))
                        addProperty("createdAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    })
                    written()
                }
            parts.size == 6 && path.startsWith("$TICKETS/") && parts[5] == "visits" && method == "GET" ->
                JsonArray().apply { rows(VISITS).filter { it.text("ticketId") == parts[4] }.forEach { add(it) } }
            parts.size == 6 && path.startsWith("$VISITS/") && parts[5] == "manual-completion" ->
                rows(VISITS).find { it.text("id") == parts[4] }?.apply {
                    addProperty("exitedAt", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    addProperty("departedAtUtc", OffsetDateTime.now(ZoneOffset.UTC).toString())
                    addProperty("endReason", query["reason"])
                    addProperty("completionSource", "MANUAL")
                    written()
                }
            path == "$TICKETS/choices" -> JsonObject().apply {
                add("customers", JsonArray().apply {
                    rows("api/v1/business/customers").forEach { add(JsonObject().apply { addProperty("id", it.text("id").toLong()); addProperty("label", it.text("name")) }) }
                })
            }
            parts.size == 6 && path.startsWith("api/v1/service/customers/") && parts[5] == "assets" ->
                JsonArray().apply { rows("api/v1/service/assets").filter { it.text("customerId") == parts[4] }.forEach { add(it) } }
            path == "api/v1/service/feedback-report" -> feedbackReport(rows(TICKETS), query)
            else -> null
        }
    }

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
