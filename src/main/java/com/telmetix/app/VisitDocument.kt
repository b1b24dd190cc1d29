/*
 * Presents one sales operation, such as a sale, return, collection or refund, from a local JSON
 * record and a server JSON record. Most getters read one source and fall back to another when the
 * value is blank or missing, ending in a built-in default. terms() turns the creation time and
 * payment fields into label/value rows. Nothing is cached, so every property is recomputed from
 * the JSON objects on each read.
 */
package com.telmetix.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class VisitDocument(
    val operation: String,
    val local: JsonObject = JsonObject(),
    val server: JsonObject = JsonObject(),
    val customerId: Long = 0L,
    val visitDate: String = "",
    val printed: Boolean = false,
    val cancellationConfirmed: Boolean = false,
) {
    val body: JsonObject get() = local.sObject("body")
    val kind: String get() = local.sText("kind").ifBlank { server.sText("kind") }

    val collectionNumber: String
        get() = body.sText("collectionNumber").ifBlank {
            // The store is asked only when local "attempted" is exactly the boolean false. If that
            // key is missing or true, the result is an empty string.
            if (local["attempted"] == JsonPrimitive(false)) SalesFieldStore.collectionNumber(kind, body).orEmpty()
            else ""
        }

    val number: String
        get() = server.sText("number").ifBlank { local.sObject("receipt").sText("number") }
            .ifBlank { body.sText("documentNumber") }
            .ifBlank {
                // For example, operation "ab-12" gives suffix "AB12", which yields "SFAB12" for a
                // sale and "IR-ab12" for a refund.
                val suffix = operation.replace("-", "").uppercase()
                when (kind) {
                    "sale" -> "SF$suffix"
                    "return" -> "SRI$suffix"
                    "collection" -> collectionNumber
                    "refund" -> "IR-${suffix.lowercase()}"
                    else -> ""
                }
            }

    /**
     * A server id counts only when it is positive; otherwise the local id is used.
     */
    val serverId: Long get() = server.sId("id").takeIf { it > 0 } ?: local.sId("id")
    val visitKey: String
        get() = body.sText("visitStartOperationId").ifBlank { server.sText("visitStartOperationId") }
    val date: String
        get() = body.sText("atUtc").ifBlank { server.sText("atUtc") }.ifBlank { body.sText("date") }
    fun terms(detail: JsonObject? = null): List<Pair<String, String>> {
        fun detailOrServer(name: String): JsonElement? =
            detail?.get(name)?.takeUnless { it.isJsonNull } ?: server[name]?.takeUnless { it.isJsonNull }
        // The creation time is read from detail createdAtUtc, then server atUtc, then the date
        // property, which checks body atUtc, server atUtc and body date in turn.
        val date = detail?.sText("createdAtUtc").orEmpty().ifBlank {
            server.sText("atUtc").ifBlank { this.date }
        }
        // A blank or unparsable date leaves time null, so the raw string or "—" is shown and no
        // due date can be computed.
        val time = runCatching {
            OffsetDateTime.parse(date).atZoneSameInstant(ZoneId.of("Europe/Istanbul"))
        }.getOrNull()
        val created = time?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")) ?: date.ifBlank { "—" }
        // Without an explicit payment type, derive it from the body's payment fields.
        val paymentType = detailOrServer("paymentType")?.asString ?: when {
            // The checks run in order. A paymentMethod of 2 wins, even for a collection.
            body.sId("paymentMethod") == 2L -> "CreditCard"
            body.sId("paymentMethod") == 1L || kind == "collection" ||
                (!body.has("paymentMethod") && body.sBool("cashSale")) -> "Cash"
            kind == "sale" && body.has("cashSale") -> "OpenAccount"
            else -> ""
        }
        val result = mutableListOf("Oluşturma" to created)
        if (paymentType.isNotBlank()) {
            // "Cash+CreditCard" becomes "Nakit + Kredi kartı"; unknown tokens are shown unchanged.
            // With collectedTry 40 against expectedTotal 100, "Cash" becomes "Nakit + Açık hesap".
            val parts = paymentType.split('+').toMutableList()
            // A partial single-method payment leaves the remainder on open account.
            if (parts.size == 1 && body.has("paymentMethod") &&
                body.sDecimal("collectedTry") > BigDecimal.ZERO &&
                body.sDecimal("collectedTry") < body.sDecimal("expectedTotal")
            ) parts += "OpenAccount"
            val labels = mapOf("Cash" to "Nakit", "OpenAccount" to "Açık hesap", "CreditCard" to "Kredi kartı")
            result += "Ödeme tipi" to parts.joinToString(" + ") { labels[it] ?: it }
        }
        if (kind == "sale") {
            // A cash sale with no explicit term gets 0 days. The due date falls back to the local
            // creation day plus the term.
            val term = detailOrServer("termDays")?.asInt
                ?: body["termDays"]?.takeUnless { it.isJsonNull }?.asInt
                ?: if (body.sBool("cashSale")) 0 else null
            val due = detailOrServer("dueDate")?.asString
                ?: term?.let { time?.toLocalDate()?.plusDays(it.toLong())?.toString() }
            result += "Vade" to (term?.let { "$it gün" } ?: "—")
            result += "Vade tarihi" to (due?.let(::sfDate) ?: "—")
        }
        return result
    }
    val amount: BigDecimal get() {
        // If the server already supplied the money projection, render it verbatim.
        val field = when {
            server.has("amountTry") -> "amountTry"
            else -> when (kind) {
                "sale" -> "expectedTotal"
                "collection" -> "amountTry"
                "return" -> "expectedTotalTry"
                "refund" -> "amountTry"
                else -> "expectedTotal"
        } }
        // When the server has amountTry, that value is used whatever the kind. Otherwise the body
        // field chosen by kind is read.
        val source = if (server.has("amountTry")) server else body
        return source.sDecimal(field)
    }
    val title: String get() = if (kind == "sale") "Satış özeti" else SalesVisitPresentation.label(kind)

    val cancelled: Boolean
        get() = cancellationConfirmed || local.sBool("locallyCancelled") || server.sBool("isCancelled")
    /**
     * Local cancellation requires that the record has no positive server id, is not acknowledged,
     * has attempted exactly false and is not superseded.
     */
    val canCancelLocally: Boolean
        get() = serverId <= 0 && !local.sBool("ack") && local["attempted"] == JsonPrimitive(false) &&
            !local.sBool("superseded")
    /**
     * Cancellation takes precedence over a saved state. "Rejected" is shown only while no server
     * id exists.
     */
    val status: String
        get() = when {
            cancelled -> "İptal edildi"
            serverId > 0 -> "Sunucuya kaydedildi"
            local.sBool("rejected") -> "İnceleme gerekli"
            else -> "Gönderim bekliyor"
        }
}
