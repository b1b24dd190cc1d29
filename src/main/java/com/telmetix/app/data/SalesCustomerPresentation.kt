/*
 * Filters customer rows for a sales list and works out each route customer's visit state for one
 * day, using server visit history and locally queued commands. fold puts text into a
 * Turkish-aware, accent-free form so that matches can compare query tokens against customer fields
 * as substrings. rows picks either every customer or those matched to stops before it applies the
 * query. day turns a timestamp into a calendar date in the Istanbul time zone, and both
 * completedRouteCustomerIds and state compare that date with the caller's today string.
 */
package com.telmetix.app.data

import com.google.gson.JsonObject
import java.text.Normalizer
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Locale

object SalesCustomerPresentation {

    fun code(row: JsonObject): String? = sText(row, "customerCode").trim().takeIf { it.isNotEmpty() }

    /**
     * Turkish lowercasing maps 'İ' to 'i' and 'I' to 'ı'. NFD then splits accented letters so the
     * mark regex can strip them, which turns "Çİ" into "ci".
     */
    fun fold(value: String): String = value.lowercase(Locale.forLanguageTag("tr-TR"))
        .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
        .replace(Regex("\\p{M}+"), "")
        .replace('ı', 'i')

    fun matches(row: JsonObject, query: String): Boolean {
        val folded = fold(query.trim())
        // An empty or blank query matches every row.
        if (folded.isEmpty()) return true
        // A numeric query matches the id; without a leading '#' it may also match the customer code exactly.
        folded.removePrefix("#").toLongOrNull()?.let { exact ->
            return sId(row, "customerId") == exact || (!folded.startsWith("#") && fold(code(row).orEmpty()) == folded)
        }
        val haystack = fold(listOf("customerId", "customerCode", "customerName", "contactFullName", "address")
            .joinToString(" ") { sText(row, it) })
        // Every whitespace-separated token must appear somewhere in the joined fields, in any
        // order.
        return folded.split(Regex("\\s+")).all { it in haystack }
    }

    fun rows(customers: List<JsonObject>, stops: List<JsonObject>, all: Boolean, query: String): List<JsonObject> {
        val base = if (all) customers
        else stops.mapNotNull { stop -> customers.firstOrNull { sId(it, "id") == sId(stop, "id") } }
        return base.filter { matches(it, query) }
    }

    enum class State(val label: String) { NotVisited("Bugün ziyaret edilmedi"), Visited("Bugün ziyaret edildi"), InProgress("Ziyaret sürüyor") }

    /**
     * A departure at 22:30 UTC counts as the next day here. If parsing fails, the first ten
     * characters are used instead.
     */
    internal fun day(value: String): String = runCatching { OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.of("Europe/Istanbul")).toLocalDate().toString() }.getOrElse { value.take(10) }

    fun completedRouteCustomerIds(today: String, history: List<JsonObject>, commands: List<JsonObject>): Set<Long> {
        val openServer = history.filter { !sBool(it, "isCancelled") && day(sText(it, "departedAtUtc")) == today }.map { sId(it, "routeCustomerId") }
        val offlineFinishes = commands.filter { sText(it, "kind") == "finish" && !sBool(it, "superseded") && day(sText(sObject(it, "body"), "atUtc")) == today }
            .map { sId(sObject(it, "body"), "routeCustomerId") }
        return (openServer + offlineFinishes).toSet()
    }

    fun state(customer: Long, today: String, history: List<JsonObject>, commands: List<JsonObject>): State {
        // Commands marked superseded are ignored for this customer.
        val own = commands.filter { !sBool(it, "superseded") && sId(sObject(it, "body"), "routeCustomerId") == customer }
        val finishes = own.filter { sText(it, "kind") == "finish" }
        // These are the start operation ids of visits closed by a local finish or cancel, or by a
        // server departure. Ids are lowercased so that differences in case still match.
        val closedVisits = (own.filter { sText(it, "kind") in listOf("finish", "cancel") }
            .map { sText(sObject(it, "body"), "visitStartOperationId").lowercase() } +
            history.filter { it.get("departedAtUtc")?.isJsonNull == false }.map { sText(it, "startOperationId").lowercase() }).toSet()
        // The visit is live when a start today is not yet closed, or a server visit arrived today
        // with departedAtUtc missing or null. The check != false is true in both of those cases.
        val live = own.any { sText(it, "kind") == "start" && day(sText(sObject(it, "body"), "atUtc")) == today &&
            sText(sObject(it, "body"), "operationId").lowercase() !in closedVisits } ||
            history.any { sId(it, "routeCustomerId") == customer && day(sText(it, "arrivedAtUtc")) == today &&
                it.get("departedAtUtc")?.isJsonNull != false && sText(it, "startOperationId").lowercase() !in closedVisits }
        if (live) return State.InProgress
        return when {
            // InProgress was already returned above, so this applies only when no visit is live.
            // Then a local finish today, or an uncancelled server departure today, counts as
            // visited.
            finishes.any { day(sText(sObject(it, "body"), "atUtc")) == today } -> State.Visited
            history.any { sId(it, "routeCustomerId") == customer && it.get("departedAtUtc")?.isJsonNull == false && !sBool(it, "isCancelled") && day(sText(it, "departedAtUtc")) == today } -> State.Visited
            else -> State.NotVisited
        }
    }
}
