/*
 * Mirrors a server-side list of web decisions into the per-session business store and applies each
 * decision to local records. refresh pages through the API under a mutex, checking after each
 * network call that the active base and scope have not changed. For each decision that names a
 * replacement operation, it marks matching media, work and visit outbox entries and the offline
 * visit history as resolved, then saves the whole list with its cursor. receipt attaches an answer
 * to one stored decision, and both writers bump FieldDayStore.revision.
 */
package com.telmetix.app.data

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object WebDecisionInbox {
    /**
     * Serializes refresh runs so two paging loops cannot interleave their writes; receipt does not
     * take this lock.
     */
    private val receiving = Mutex()
    fun rows(base: String, scope: MobileSessionScope): List<JsonObject> = FieldDayStore.get().business(base, scope, "web-decision-inbox")?.getAsJsonArray("decisions")?.map { it.asJsonObject }.orEmpty()
    /**
     * A decision stays pending while its receipt is absent or JSON null.
     */
    fun pending(base: String, scope: MobileSessionScope): List<JsonObject> = rows(base, scope).filter { !it.has("receipt") || it["receipt"].isJsonNull }

    /**
     * Throws IllegalStateException, aborting the caller before anything is written for a session
     * that is no longer active.
     */
    private fun current(base: String, scope: MobileSessionScope) { if (ApiProvider.baseURL != base || ApiProvider.currentScope != scope) error("Oturum değişti; kayıtlar korundu.") }

    suspend fun refresh(context: Context, base: String, scope: MobileSessionScope): Unit = receiving.withLock {
        current(base, scope)
        val decisions = JsonArray()
        var cursor: String? = null
        var page = 1
        var complete = false
        // Reads at most 100 pages; an unfinished list keeps the stored records untouched.
        do {
            val response = ApiProvider.api.webDecisions(page, cursor)
            // Rechecked after the suspending call, since the session may switch while the request
            // is in flight.
            current(base, scope)
            // The latest page's snapshotAtUtc is sent with the next page request and is the value
            // stored with the list.
            cursor = response["snapshotAtUtc"].asString
            response.getAsJsonArray("decisions").forEach { decisions.add(it.deepCopy()) }
            // A missing or false "more" marks the list complete.
            if (response["more"]?.asBoolean != true) { complete = true; break }
            page += 1
        } while (page <= 100)
        if (!complete) error("Mutabakat listesi tamamlanamadı; önceki kayıtlar korundu.")

        val store = FieldDayStore.get()
        val operations = ServiceWorkOutbox.partition(base, scope)
        decisions.map { it.asJsonObject }.forEach { decision ->
            val rejected = decision["replacementOperationId"]?.takeIf { !it.isJsonNull }?.asString ?: return@forEach
            OfflineBusiness.journal(base, scope).webOverride(rejected, decision)
            ServiceMediaOutbox.secure(context).let { outbox -> outbox.history(operations).filter { it.operationId == rejected }.forEach { outbox.evidence(it, false, "Web kararı: ${decision["id"].asString}") } }
            ServiceWorkOutbox.secure(context).let { outbox -> outbox.history(operations).filter { it.operationId == rejected }.forEach { outbox.evidence(it, false, "Web kararı: ${decision["id"].asString}") } }
            ServiceVisitOutbox.secure(context).let { outbox -> outbox.history(operations).filter { it.operationId == rejected }.forEach { outbox.evidence(it, false, "Web kararı: ${decision["id"].asString}") } }
            store.offlineVisitHistory(base, scope).filter { it["operationId"]?.asString == rejected }.forEach { visitEntry ->
                val replacement = visitEntry.deepCopy().apply { addProperty("evidenceResolution", "Web kararı: ${decision["id"].asString}"); addProperty("evidencePaused", false) }
                store.saveOfflineVisit(base, scope, replacement)
                // The active visit is cleared only if it is this ticket and no other unresolved,
                // unacknowledged entry for that ticket remains.
                if (store.activeVisit(base, scope)?.takeUnless { it.isJsonNull }?.asJsonObject?.get("ticketId") == replacement["ticketId"]) {
                    val blocked = store.offlineVisitHistory(base, scope).any { it["ticketId"] == replacement["ticketId"] && it["operationId"]?.asString != rejected && !it.has("evidenceResolution") && it["ack"]?.asBoolean != true }
                    if (!blocked) store.activeVisit(base, scope, null)
                }
            }
        }
        current(base, scope)
        store.business(base, scope, "web-decision-inbox", JsonObject().apply { add("decisions", decisions); addProperty("snapshotAtUtc", cursor) })
        // Home's readers of the list (the "Web kararı" button) read it again.
        FieldDayStore.revision.value++
    }

    fun receipt(base: String, scope: MobileSessionScope, id: String, value: JsonObject) {
        current(base, scope)
        val store = FieldDayStore.get()
        val root = checkNotNull(store.business(base, scope, "web-decision-inbox")); val decisions = root.getAsJsonArray("decisions")
        // single throws when the id is absent or duplicated; the decision inside root is changed
        // in place and then rewritten.
        decisions.map { it.asJsonObject }.single { it["id"].asString == id }.add("receipt", value.deepCopy())
        store.business(base, scope, "web-decision-inbox", root)
        // Home's "Web kararı" button counts the answered decision no more.
        FieldDayStore.revision.value++
    }
}
