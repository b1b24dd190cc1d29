/*
 * Part of the server stand-in (see StubServer): a service visit worked on the phone without a
 * connection (its begin, the reason that ends it, or its completion with the customer's approval)
 * and the customer's approval of the work by an SMS code. Visits are kept as records of
 * api/v1/service/visits beside the service area's visits, challenges as records of
 * api/v1/service/customer-approvals; the SMS messages sent go to [inbox] (the customer's phone).
 */
package com.telmetix.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID
import kotlin.random.Random

internal object OfflineVisitStub {
    private const val TICKETS = "api/v1/service/tickets"
    private const val VISITS = "api/v1/service/visits"
    private const val APPROVALS = "api/v1/service/customer-approvals"
    private val path = Regex("api/v1/service/tickets/(\\d+)/(offline-visit|customer-approval)(?:/(begin|reason|sms|verify))?")

    /** The SMS messages sent: the phone number and the text. */
    val inbox = mutableListOf<Pair<String, String>>()

    fun handles(path: String) = this.path.matches(path)

    fun answer(method: String, path: String, body: JsonElement, user: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement> {
        val (ticketId, area, action) = this.path.matchEntire(path)!!.destructured
        val ticket = rows(TICKETS).find { it.text("id") == ticketId && it.text("isDeleted") != "true" } ?: return 404 to message("Servis fişi bulunamadı.")
        val input = body as? JsonObject ?: JsonObject()
        if (area == "customer-approval") return approval(method, action, ticket, input, rows)
        if (input.text("permit").isBlank()) return 403 to message("Bu fişin çevrimdışı çalışma izni yok.")
        val arrival = input.getAsJsonObject("arrival") ?: JsonObject()
        // The visit is found again by its arrival's operation id, so a begin sent twice is one visit.
        val visit = rows(VISITS).find { it.text("operationId") == arrival.text("operationId") && arrival.text("operationId").isNotEmpty() }
            ?: JsonObject().apply {
                addProperty("id", newId()); add("ticketId", ticket["id"]); addProperty("userId", user.getAsJsonObject("scope")?.text("userId"))
                add("operationId", arrival["operationId"]); add("arrivedAtUtc", arrival["queuedAtUtc"]); add("arrivalLocation", arrival["location"])
                add("customerName", ticket["customerName"]); addProperty("offline", true)
            }.also { rows(VISITS).add(it) }
        when (action) {
            "begin" -> {}
            "reason" -> {
                visit.add("departedAtUtc", input["atUtc"]); visit.add("reason", input["reason"])
                if (input.text("outcome") == "1") visit.addProperty("cancelled", true) else ticket.add("plannedAtUtc", input["plannedAtUtc"])
            }
            else -> {
                if (input.text("workNote").isBlank() || input.text("signedAtUtc").isBlank()) return 400 to message("Yapılan iş ve müşteri onayı gerekli.")
                val receipt = input.text("customerApprovalReceipt")
                if (receipt.isNotEmpty() && rows(APPROVALS).none { it.text("receipt") == receipt && it.text("ticketId") == ticketId }) return 400 to message("Müşteri SMS onayı bulunamadı.")
                val departure = input.getAsJsonObject("departure") ?: JsonObject()
                visit.add("departedAtUtc", departure["queuedAtUtc"]); visit.add("departureLocation", departure["location"])
                visit.add("departureNote", departure["note"]); visit.add("workNote", input["workNote"]); visit.add("signerName", input["signerName"])
                visit.addProperty("approval", if (receipt.isEmpty()) "signature" else "sms")
                visit.addProperty("photoCount", input.getAsJsonArray("photos")?.size() ?: 0)
            }
        }
        return 200 to JsonObject().apply { add("visitId", visit["id"]); add("operationId", input["operationId"]); addProperty("receivedAtUtc", Instant.now().toString()) }
    }

    // The approval by SMS: the ticket's contact phone gets a six-digit code, which the visit then sends back.
    private fun approval(method: String, action: String, ticket: JsonObject, input: JsonObject, rows: (String) -> MutableList<JsonObject>): Pair<Int, JsonElement> {
        val phone = ticket.text("contactPhone")
        if (phone.isBlank()) return 400 to message("Fişte müşteri telefonu kayıtlı değil.")
        return when {
            method == "GET" -> 200 to JsonObject().apply { addProperty("method", "sms"); addProperty("phone", "•••• " + phone.takeLast(4)) }
            action == "sms" -> {
                val content = input.getAsJsonObject("content") ?: JsonObject()
                if (content.text("signerName").isBlank() || content.text("workNote").isBlank()) return 400 to message("Müşteri adı ve yapılan iş gerekli.")
                val code = Random.nextInt(100_000, 1_000_000).toString()
                val challenge = JsonObject().apply {
                    add("ticketId", ticket["id"]); addProperty("challengeToken", UUID.randomUUID().toString()); addProperty("code", code)
                    add("operationId", input["operationId"]); add("signerName", content["signerName"])
                }
                rows(APPROVALS).add(challenge)
                inbox.add(phone to "Servis ${ticket.text("code")} için yapılan işi onaylamak üzere kodunuz: $code")
                200 to JsonObject().apply { add("challengeToken", challenge["challengeToken"]); addProperty("phone", "•••• " + phone.takeLast(4)) }
            }
            else -> {
                val challenge = rows(APPROVALS).find { it.text("challengeToken") == input.text("challengeToken") && it.text("ticketId") == ticket.text("id") }
                    ?: return 404 to message("SMS onayı bulunamadı; kodu yeniden gönderin.")
                if (challenge.text("code") != input.text("code")) return 400 to message("SMS kodu hatalı.")
                challenge.addProperty("receipt", "SMS-" + challenge.text("challengeToken").take(8))
                challenge.addProperty("verifiedAtUtc", Instant.now().toString())
                200 to JsonObject().apply { add("receipt", challenge["receipt"]); add("verifiedAtUtc", challenge["verifiedAtUtc"]) }
            }
        }
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
