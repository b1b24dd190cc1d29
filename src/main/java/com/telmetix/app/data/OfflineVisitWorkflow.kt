/*
 * Runs a ticket visit done without a connection as a JSON draft kept in FieldDayStore, from
 * begin() through work, photos and customer approval to a final command, and then sends drafts to
 * the server. begin() creates or resumes the draft and generates its operation ids in advance.
 * photo(), work(), signature(), approvalRequest() and smsApproved() edit it in place, and any
 * change to work or photos clears the approval. complete() or endWithReason() then attach a
 * "command" object, and after that every editing method rejects the draft. The editing methods
 * store nothing themselves; in this object, storage goes only through save(), and flush() sends a
 * begin request or the command and records each acknowledgement.
 */
package com.telmetix.app.data

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.hypot
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object OfflineVisitWorkflow {
    /**
     * Serialises flush() calls, so two flushes cannot send the same pending draft at once.
     */
    private val sending = Mutex()
    private fun guid() = UUID.randomUUID().toString()

    fun list(base: String, scope: MobileSessionScope) = FieldDayStore.get().offlineVisits(base, scope)
    /**
     * Returns the newest draft for the ticket that the server has not yet acknowledged with "ack";
     * drafts that only carry "beginAck" still count as open.
     */
    fun find(base: String, scope: MobileSessionScope, ticket: Long): JsonObject? =
        list(base, scope).lastOrNull { it["ticketId"].asLong == ticket && it["ack"]?.asBoolean != true }

    /**
     * Throws unless the app's current base URL and scope match the arguments, so a draft is never
     * written into another account's store.
     */
    fun save(base: String, scope: MobileSessionScope, draft: JsonObject) {
        if (ApiProvider.currentScope != scope || ApiProvider.baseURL != base) error("Özgün hesaba dönün.")
        // Used only when the draft has no "continuation". For example, base "b", tenant 1, branch
        // 2 and user "AB" give "b|1|2|ab", which must then equal the live partition.
        val expected = "$base|${scope.tenantId}|${scope.branchId}|${scope.userId.lowercase()}"
        // A draft stays bound to the partition it was created in.
        check((draft["continuation"]?.asString ?: expected) == ServiceWorkOutbox.partition(base, scope)) { "Önceki cihaz kaydı korundu; yeni çalışma kaydına taşınamaz." }
        FieldDayStore.get().saveOfflineVisit(base, scope, draft)
    }

    /**
     * Resumes an open draft for the ticket, or builds a new one from the stored ticket package.
     * current describes a visit already under way, whose arrival time and location are then
     * reused.
     */
    fun begin(
        base: String,
        scope: MobileSessionScope,
        permissions: Set<String>,
        ticket: Long,
        location: JsonObject,
        current: JsonObject?
    ): JsonObject {
        // Keeps current only if no unacknowledged draft for its ticket already has a command, so a
        // visit that has already been finished offline is not started again.
        val action = current?.takeIf { offline ->
            list(base, scope).none { it["ticketId"] == offline["ticketId"] && it.has("command") && it["ack"]?.asBoolean != true }
        }
        // Resuming comes before the checks below, so reopening the same ticket returns the stored
        // draft unchanged.
        find(base, scope, ticket)?.let { return it }
        // Only one draft without a command may exist at a time; drafts that are finished or
        // acknowledged do not block a new one.
        check(list(base, scope).all { it.has("command") || it["ack"]?.asBoolean == true }) { "Önce açık çevrimdışı ziyareti tamamlayın." }
        check(action == null || action["ticketId"].asLong == ticket) { "Başka bir ziyaret açık." }
        val store = FieldDayStore.get()
        // The ticket package must already be in the store; without it, no offline visit can begin.
        val detail = store.readKind(base, scope, permissions, "ticket-$ticket")?.asJsonObject ?: error("Önce saha paketini alın.")
        val permit = detail["offlinePermit"]?.takeUnless { it.isJsonNull }?.asString
        check(!permit.isNullOrBlank()) { "Bu fişin çevrimdışı çalışma izni alınmamış. Bağlantıyla saha paketini yenileyin." }
        check((detail.getAsJsonObject("ticket")["status"].asInt in 2..3)) { "Bu fiş ziyaret için açık değil." }
        // A new visit is linked to the field day's start operation. A visit that continues current
        // is not linked and keeps its original arrival time.
        val parent = if (action == null) store.requireVisit(base, scope) else null
        val queuedAt = if (action == null) Instant.now().toString() else action["arrivedAtUtc"].asString
        val arrival = JsonObject().apply {
            addProperty("operationId", guid())
            addProperty("note", "Çevrimdışı ziyaret başlatıldı.")
            // Takes the arrival location from current when it is present and not JSON null;
            // otherwise the location passed in is used.
            add("location", action?.get("arrivalLocation")?.takeUnless { it.isJsonNull } ?: location)
            add("originScope", Gson().toJsonTree(scope))
            addProperty("queuedAtUtc", queuedAt)
        }
        if (parent != null) arrival.addProperty("fieldDayStartOperationId", parent)
        // The operation ids for every later step are fixed here and stored, so each retried send
        // reuses the same ids.
        val draft = JsonObject().apply {
            addProperty("continuation", ServiceWorkOutbox.partition(base, scope))
            addProperty("operationId", guid())
            addProperty("ticketId", ticket)
            addProperty("permit", permit)
            addProperty("createdAtUtc", Instant.now().toString())
            add("originScope", Gson().toJsonTree(scope))
            add("arrival", arrival)
            store.bundle(base, scope, permissions)?.get("reasons")?.let { add("reasons", it.deepCopy()) }
            add("detail", detail)
            store.readKind(base, scope, permissions, "document-$ticket")?.let { add("document", it) }
            // The photo requirement defaults to true when the bundle is missing or has no such
            // flag.
            addProperty("photoRequired", store.bundle(base, scope, permissions)?.get("departurePhotoRequired")?.asBoolean ?: true)
            addProperty("startStatusOperationId", guid())
            addProperty("workOperationId", guid())
            addProperty("signatureOperationId", guid())
            addProperty("completeStatusOperationId", guid())
            addProperty("departureOperationId", guid())
            add("photos", JsonArray())
            addProperty("step", 0)
        }
        save(base, scope, draft)
        // Marks the ticket as the active offline visit, and does so only after the draft has been
        // saved.
        store.activeVisit(base, scope, JsonObject().apply { addProperty("ticketId", ticket); addProperty("offline", true) })
        return draft
    }

    /**
     * Adds one photo of 1 byte to 5 MiB, with at most 10 photos and 25 MiB in total. For example,
     * five 5 MiB photos reach exactly 25 MiB and are accepted, and a sixth photo is then refused.
     */
    fun photo(draft: JsonObject, content: ByteArray, caption: String) {
        check(!draft.has("command") && content.size in 1..5 * 1024 * 1024) { "Check failed." }
        val photos = draft.getAsJsonArray("photos"); check(photos.size() < 10) { "En fazla 10 fotoğraf eklenebilir." }
        // The size limit uses decoded bytes, not Base64 text length. Flag 0 is Base64.DEFAULT.
        val current = photos.sumOf { Base64.decode(it.asJsonObject["content"].asString, 0).size.toLong() }
        check(current + content.size <= 25L * 1024 * 1024) { "Ziyaret fotoğraf sınırı 25 MB." }
        photos.add(JsonObject().apply {
            addProperty("operationId", guid()); addProperty("kind", 2)
            addProperty("caption", caption.trim().ifBlank { "Servis fotoğrafı" })
            addProperty("content", Base64.encodeToString(content, Base64.NO_WRAP)); addProperty("capturedAtUtc", Instant.now().toString())
        })
        // Clears any signature or SMS approval, because the approved content has changed.
        invalidateSignature(draft)
    }

    fun work(draft: JsonObject, note: String) {
        check(!draft.has("command")) { "Check failed." }
        // The trimmed note must be 1 to 2000 characters long, and the trimmed text is what gets
        // stored.
        check(note.trim().length in 1..2000) { "Yapılan işi yazın; en fazla 2000 karakter." }
        draft.addProperty("workNote", note.trim()); draft.addProperty("workAtUtc", Instant.now().toString())
        invalidateSignature(draft)
    }

    /**
     * Removes every approval field. complete() requires signedAtUtc, so approval must be collected
     * again after this.
     */
    private fun invalidateSignature(draft: JsonObject) { listOf("signerName", "strokes", "signedAtUtc", "customerApprovalReceipt").forEach { draft.remove(it) } }

    /**
     * Stores a drawn signature once the work has been recorded. It allows 1 to 16 strokes of 2 to
     * 512 points each, with 2048 points at most in total.
     */
    fun signature(draft: JsonObject, name: String, strokes: JsonArray) {
        check(!draft.has("command")) { "Check failed." }
        check(draft.has("workAtUtc") && name.trim().length in 1..100 && strokes.size() > 0) { "Yapılan iş, müşteri adı ve imza gerekli." }
        check(strokes.size() <= 16) { "Check failed." }
        // Total pen travel in the same units as x and y. For example, one stroke from (0,0) to
        // (0.03,0.04) gives exactly 0.05, the minimum accepted.
        var ink = 0.0
        var points = 0
        strokes.forEach { value ->
            val stroke = value.asJsonArray
            check(stroke.size() in 2..512) { "Check failed." }
            points += stroke.size()
            stroke.map(JsonElement::getAsJsonObject).zipWithNext().forEach { (a, b) ->
                ink += hypot(a["x"].asDouble - b["x"].asDouble, a["y"].asDouble - b["y"].asDouble)
            }
        }
        check(points <= 2048 && ink >= 0.05) { "Geçerli bir imza çizin." }
        invalidateSignature(draft)
        // The strokes are deep-copied, so later changes by the caller do not alter the stored
        // signature.
        draft.addProperty("signerName", name.trim()); draft.add("strokes", strokes.deepCopy())
        draft.addProperty("signedAtUtc", Instant.now().toString())
    }

    /**
     * Any earlier signature or SMS receipt is cleared, and only the signer name is stored here.
     * signedAtUtc is set later, by smsApproved().
     */
    fun approvalRequest(draft: JsonObject, name: String): JsonObject {
        check(!draft.has("command") && name.trim().length in 1..100 && draft.has("workAtUtc")) { "Müşteri adı ve yapılan iş gerekli." }
        invalidateSignature(draft)
        draft.addProperty("signerName", name.trim())
        // Builds the request payload from the draft's own operationId and originScope plus a copy
        // of the content being approved. Keys missing from the draft are left out.
        return JsonObject().apply {
            add("operationId", draft["operationId"]); add("originScope", draft["originScope"])
            add("content", JsonObject().apply {
                listOf("workNote", "signerName", "workAtUtc", "photos", "partOperationKeys").forEach { key -> draft[key]?.let { add(key, it.deepCopy()) } }
            })
        }
    }

    /**
     * Records a server-verified SMS approval in place of a drawn signature. The verification time
     * becomes signedAtUtc.
     */
    fun smsApproved(draft: JsonObject, result: JsonObject) {
        check(!draft.has("command") && !result["receipt"]?.asString.isNullOrBlank() && result.has("verifiedAtUtc")) { "Check failed." }
        draft.add("customerApprovalReceipt", result["receipt"])
        draft.add("signedAtUtc", result["verifiedAtUtc"])
        // The empty stroke array makes complete() send no signature drawing along with the
        // receipt.
        draft.add("strokes", JsonArray())
    }

    /**
     * Freezes an approved visit into the completion command. This method does not call save(), so
     * the draft stays unstored until save() is called on it.
     */
    fun complete(draft: JsonObject, location: JsonObject) {
        check(!draft.has("command") && draft.has("signedAtUtc")) { "Önce müşteri onayını alın." }
        val command = JsonObject().apply {
            // Gson stores any key missing from the draft as JSON null, so the command always
            // carries every listed field.
            listOf("permit", "operationId", "originScope", "arrival", "startStatusOperationId", "photos", "workOperationId", "workNote", "workAtUtc", "signatureOperationId", "signerName", "strokes", "signedAtUtc", "completeStatusOperationId", "partOperationKeys", "customerApprovalReceipt").forEach {
                add(it, draft[it]?.deepCopy())
            }
            // The departure reuses the departureOperationId generated in begin(), and it carries
            // the location at completion time.
            add("departure", JsonObject().apply {
                add("operationId", draft["departureOperationId"])
                addProperty("note", "Müşteri onayı ile çevrimdışı ziyaret tamamlandı.")
                addProperty("rowVersion", "")
                add("location", location)
                add("originScope", draft["originScope"])
                addProperty("queuedAtUtc", Instant.now().toString())
            })
        }
        draft.add("command", command)
        // The command keeps the photo contents; the local draft drops them.
        draft.getAsJsonArray("photos").forEach { it.asJsonObject.remove("content") }
    }

    /**
     * Ends the visit with a cancel or reschedule command instead of a completion. reasons is the
     * list of allowed reason texts.
     */
    fun endWithReason(
        draft: JsonObject,
        mode: String,
        reason: String,
        planned: String?,
        reasons: List<String>
    ) {
        check(!draft.has("command") && mode in listOf("cancel", "reschedule")) { "Check failed." }
        check(reason in reasons && reason.isNotBlank()) { "Tanımlı bir neden seçin." }
        val now = Instant.now()
        // A reschedule needs a planned time later than now. A cancel must not carry a planned time
        // at all.
        check(if (mode == "reschedule") planned != null && ServiceLocationTimestamp.parse(planned) > now else planned == null) { "Yeni ziyaret zamanı gelecekte olmalı." }
        val command = JsonObject().apply {
            listOf("permit", "operationId", "originScope", "arrival", "startStatusOperationId").forEach { add(it, draft[it].deepCopy()) }
            draft["partOperationKeys"]?.let { add("partOperationKeys", it.deepCopy()) }
            // Reuses the departure id, so a visit ends with the same operation id whichever way it
            // ends.
            add("endOperationId", draft["departureOperationId"])
            addProperty("outcome", if (mode == "cancel") 1 else 2)
            addProperty("reason", reason); addProperty("atUtc", now.toString())
            planned?.let { addProperty("plannedAtUtc", it) }
        }
        // The "reason" marker makes flush() send this command to reasonOfflineVisit instead of
        // completeOfflineVisit.
        draft.addProperty("terminalKind", "reason"); draft.add("command", command)
    }

    /**
     * Appends a printable record of the visit to the ticket's HTML document.
     */
    fun output(draft: JsonObject): String {
        // Before completion the draft itself is rendered. It still holds the photo contents that
        // complete() later moves into the command.
        val command = draft["command"]?.asJsonObject ?: draft
        // Turns each stroke into an SVG polyline, with x scaled by 800 and y by 300 to fit the 800
        // by 300 viewBox.
        val strokes = command.getAsJsonArray("strokes")?.joinToString("") { stroke ->
            "<polyline fill='none' stroke='black' stroke-width='3' points='${stroke.asJsonArray.joinToString(" ") { val point = it.asJsonObject; "${point["x"].asDouble * 800},${point["y"].asDouble * 300}" }}'/>"
        }.orEmpty()
        // Lists part lines stored under localParts on the draft. Every text value is escaped
        // before insertion.
        val partRows = draft.getAsJsonArray("localParts")?.joinToString("") { element ->
            val part = element.asJsonObject
            "<h3>Cihazda kaydedilen ürün / hizmet · Gönderim bekliyor</h3><p>İşlem: ${escaped(part["operationId"].asString)}</p>" +
                part.getAsJsonArray("lines").joinToString("") { line ->
                    val value = line.asJsonObject
                    "<p>Ürün ${escaped(value["productId"].asString)} · ${escaped(value["quantity"].asString)} × ${escaped(value["manualUnitPrice"].asString)}</p>"
                } +
                "<p>Toplam: ${escaped(part["offlineTotal"]?.asString ?: "")}</p>"
        }.orEmpty()
        // An SMS receipt that is present and not JSON null replaces the signature drawing. After
        // complete() the receipt key exists but may be null, so the signature drawing is shown.
        val approval =
            if (command["customerApprovalReceipt"] != null && !command["customerApprovalReceipt"].isJsonNull)
                "<p>Müşteri SMS doğrulaması ile onaylandı.</p>"
            else "<p>İmza ile onaylandı.</p><svg viewBox='0 0 800 300' width='100%'>$strokes</svg>"
        val annex = "<section style='background:white;padding:20px;break-before:page'><h2>Çevrimdışı ziyaret kaydı · SV-${draft["ticketId"].asLong}</h2><p>Sunucuya gönderim bekleyen özgün cihaz kaydıdır.</p><p>Varış: ${escaped(command["arrival"].asJsonObject["queuedAtUtc"].asString)}</p><h3>Yapılan iş</h3><p style='white-space:pre-wrap'>${escaped(command["workNote"]?.asString ?: "")}</p>$partRows<h3>Müşteri onayı</h3><p>${escaped(command["signerName"]?.asString ?: "")} · ${escaped(command["signedAtUtc"]?.asString ?: "")}</p>$approval${command["photos"]?.asJsonArray?.joinToString("") {
            val photo = it.asJsonObject
            "<figure><img style='max-width:100%;max-height:500px' src='data:image/jpeg;base64,${photo["content"].asString}'/><figcaption>${escaped(photo["capturedAtUtc"].asString)}</figcaption></figure>"
        }.orEmpty()}</section>"
        // Without a stored document, an empty HTML skeleton is used.
        val base = draft["document"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("html")?.asString
            ?: "<html><body></body></html>"
        // Inserts the annex before every closing body tag, matched without regard to case. For
        // example, "<BODY>x</BODY>" becomes "<BODY>x" followed by the annex and a lowercase
        // "</body>".
        return if (base.contains("</body>", true)) base.replace(Regex("</body>", RegexOption.IGNORE_CASE)) { annex + "</body>" } else base + annex
    }
    /**
     * "&" is replaced first, so the entities added by the later replacements are not escaped
     * twice.
     */
    private fun escaped(value: String) = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Sends pending drafts in order of their createdAtUtc strings. date and startId limit the
     * batch to one day or one field-day start.
     */
    suspend fun flush(base: String, scope: MobileSessionScope, date: String? = null, startId: String? = null) = sending.withLock {
        if (!MobileUsagePolicy.autoSend) return@withLock
        val expected = ServiceWorkOutbox.partition(base, scope)
        val pending = list(base, scope).filter {
            // Skips drafts that are acknowledged or paused, and drafts whose begin was
            // acknowledged but which have no command yet, because nothing new remains to send.
            it["ack"]?.asBoolean != true && it["evidencePaused"]?.asBoolean != true &&
                !(!it.has("command") && it["beginAck"]?.asBoolean == true) &&
                (startId == null || it.getAsJsonObject("arrival")["fieldDayStartOperationId"] == null ||
                    it.getAsJsonObject("arrival")["fieldDayStartOperationId"]?.asString == startId) &&
                (date == null || ServiceLocationTimestamp.parse(it.getAsJsonObject("arrival")["queuedAtUtc"].asString).atZone(ZoneId.of("Europe/Istanbul")).toLocalDate().toString() == date)
        }.sortedBy { it["createdAtUtc"].asString }
        if (pending.isEmpty()) return@withLock
        // The server session must match the scope and the current account, and it must hold all
        // three visit permissions, before anything is sent.
        val session = ApiProvider.api.session()
        check(session.scope == scope && ApiProvider.currentScope == scope && ApiProvider.baseURL == base &&
            session.permissions.containsAll(listOf("Service.Tickets.View", "Service.Visits.ManageOwn", "Service.Tickets.ChangeStatus"))) { "Check failed." }
        var active: JsonObject? = null
        try { pending.forEach { candidate ->
            active = candidate
            // Skip drafts that were removed or paused while sending.
            val open = list(base, scope).any {
                it["operationId"] == candidate["operationId"] && it["evidencePaused"]?.asBoolean != true
            }
            if (!open) return@forEach
            // Stops the batch if the account partition changed while earlier drafts were being
            // sent.
            check(ServiceWorkOutbox.partition(base, scope) == expected) { "Check failed." }
            val target = candidate.has("command")
            val request = JsonObject().apply {
                listOf("permit", "originScope", "arrival", "startStatusOperationId", "partOperationKeys").forEach {
                    candidate[it]?.let { value -> add(it, value) }
                }
            }
            val ticketId = candidate["ticketId"].asLong
            // A draft without a command is sent as a begin and marked beginAck. Once it has a
            // command, it is sent again as a completion or reason and marked ack.
            val acknowledgement = if (!target) ApiProvider.api.beginOfflineVisit(ticketId, request)
                else {
                    val command = candidate.getAsJsonObject("command")
                    if (candidate["terminalKind"]?.asString == "reason") {
                        ApiProvider.api.reasonOfflineVisit(ticketId, command)
                    } else {
                        ApiProvider.api.completeOfflineVisit(ticketId, command)
                    }
                }
            check(ServiceWorkOutbox.partition(base, scope) == expected && ApiProvider.currentScope == scope && ApiProvider.baseURL == base) { "Check failed." }
            // Re-reads the draft from the store, so the acknowledgement is saved on the current
            // stored copy, not on the snapshot taken when the batch started.
            val stored = list(base, scope).single { it["operationId"] == candidate["operationId"] }
            stored.addProperty(if (target) "ack" else "beginAck", true)
            stored.add("receipt", acknowledgement)
            save(base, scope, stored)
        }
        } catch (exception: Exception) {
            // Cancellation, or a switch of account partition, is passed on without writing any
            // error. Other failures mark the failing draft and are rethrown; drafts already
            // acknowledged keep their saved receipts.
            if (exception is CancellationException || ServiceWorkOutbox.partition(base, scope) != expected) throw exception
            val stored = list(base, scope).single { it["operationId"] == active!!["operationId"] }
            stored.addProperty("lastError", "Gönderim bekliyor. Bağlantı, yetki veya fiş değişikliği olabilir; özgün kayıt korundu.")
            save(base, scope, stored); throw exception
        }
    }
}
