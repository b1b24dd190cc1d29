/*
 * Builds a sorted list of VisitDocument values for the current API scope, rebuilt only when the
 * base URL, scope, key set, store revision or refund flag changes. Server rows from the snapshot
 * fill a map keyed by lowercased operation id. Matching local commands are then attached to those
 * same keys. Each entry then gets a customer id, visit date, and printed and cancellation flags
 * before a descending sort on date.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.SalesCustomerPresentation
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.util.Locale

// Builds the list of visit documents for the given set of keys, merging history, commands and server rows,
// newest date first.
@Composable
fun visitDocuments(localScopeIds: Set<String>, includeRefunds: Boolean = false): List<VisitDocument> {
    // With no current scope the function returns an empty list before collecting the revision or
    // calling remember.
    val scope = ApiProvider.currentScope ?: return emptyList()
    val baseURL = ApiProvider.baseURL
    // Collecting revision as state recomposes on each store change, and as a remember key it
    // forces a rebuild.
    val revision by FieldDayStore.revision.collectAsState()
    return remember(baseURL, scope, localScopeIds, revision, includeRefunds) {
        val byKey = linkedMapOf<String, VisitDocument>()
        val snapshot = SalesFieldStore.snapshot(baseURL, scope, localScopeIds)
        val commands = SalesFieldStore.commands(baseURL, scope)
        val printMarks = SalesFieldStore.documentMarks(baseURL, scope, "sales-printed")
        val doneMarks = SalesFieldStore.documentMarks(baseURL, scope, "sales-cancelled")
        // Visit start per operation id: customer id and day, from server history and local start commands.
        val starts = snapshot?.sRows("history").orEmpty().associateBy(
            { it.sText("startOperationId").lowercase(Locale.ROOT) },
            { it.sId("customerId") to SalesCustomerPresentation.day(it.sText("arrivedAtUtc")) }
        ) + commands.filter { it.sText("kind") == "start" }.map { it.sObject("body") }.associateBy(
            { it.sText("operationId").lowercase(Locale.ROOT) },
            { it.sId("customerId") to SalesCustomerPresentation.day(it.sText("atUtc")) }
        )
        (snapshot?.sRows("visitDocuments").orEmpty() +
            if (includeRefunds) snapshot?.sRows("dayRefundDocuments").orEmpty() else emptyList()).forEach { row ->
            val key = row.sText("operationId").lowercase(Locale.ROOT)
            // A later row with the same key replaces an earlier one, so a refund row overrides a
            // visit row with that operation id.
            byKey[key] = VisitDocument(
                key, server = row
            )
        }
        commands.forEach { command ->
            val kind = command.sText("kind")
            // Only sale, collection and return commands pass, plus refund commands when
            // includeRefunds is true.
            if (kind !in listOf("sale", "collection", "return") && !(includeRefunds && kind == "refund")) return@forEach
            // Superseded commands are skipped unless they are also locally cancelled.
            if (command.sBool("superseded") && !command.sBool("locallyCancelled")) return@forEach
            val body = command.sObject("body")
            val key = body.sText("operationId").lowercase(Locale.ROOT)
            // A command with no server row starts a new entry, and a later command for the same
            // key overwrites the earlier local one.
            val previous = byKey[key] ?: VisitDocument(key)
            byKey[key] = previous.copy(local = command)
        }
        byKey.values.map { row ->
            val key = row.visitKey.lowercase(Locale.ROOT)
            val start = starts[key]
            // Ids of 0 or less count as absent, so the fallback goes server row, command body,
            // visit start, then 0L.
            val customerId = row.server.sId("customerId").takeIf { it > 0 }
                ?: row.body.sId("customerId").takeIf { it > 0 }
                ?: start?.first
                ?: 0L
            // For example, a local sale with no server row and no known start gets
            // SalesCustomerPresentation.day(row.date), while a refund uses its body date text
            // unchanged.
            val date = row.server.sText("visitDate").ifBlank {
                start?.second.orEmpty().ifBlank {
                    if (row.kind == "refund") row.body.sText("date")
                    else SalesCustomerPresentation.day(row.date)
                }
            }
            row.copy(
                customerId = customerId, visitDate = date,
                printed = printMarks.sBool(row.operation), cancellationConfirmed = doneMarks.sBool(row.operation)
            )
        }.sortedByDescending { it.date }
    }
}
