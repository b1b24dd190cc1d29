/*
 * Answers business API calls from local device data while the app is offline. intercept lets a
 * request go to the network unless the device is offline, the request targets the configured host
 * and it is either a known command (POST/PUT under api/v1/commands/) or a GET under
 * api/v1/business/. command maps a command path to a journal kind and record id. enqueue checks
 * the packet and the permissions, then rewrites the body and appends it to the journal. Reads come
 * from the view built from the packet and the journal, and filter narrows the cash dashboard. The
 * packet and the journal are looked up per base URL and session scope.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException
import java.net.URI
import java.time.Instant
import java.util.UUID

/**
 * Serves business API calls on the device while offline: supported commands are queued in the
 * journal and supported reads are answered from the local data packet.
 */
internal object ExistingBusinessTransport {
    /**
     * The first segment after the commands prefix must be one of these; any other resource is left
     * to the network.
     */
    private val resources = setOf(
        "products", "sales-orders", "sales-invoices", "sales-deliveries",
        "purchase-invoices", "sales-returns", "collections", "supplier-payments",
        "stock-adjustments", "stock-transfers", "cash-registers", "cash-transactions",
        "cash-transfers", "cash-closings", "payments")

    /**
     * Example: POST /api/v1/commands/sales-orders gives ("sales-orders.create", null), PUT
     * .../sales-orders/12 gives ("sales-orders.update", 12), and POST .../collections/7/approve
     * gives ("collections.post", 7). A non-numeric second segment gives null.
     */
    fun command(path: String, method: String): Pair<String, Long?>? {
        if (method !in setOf("POST", "PUT")) return null
        val parts = path.removePrefix("/").removePrefix("api/v1/commands/").split('/')
        // The prefix is checked on the original path because removePrefix leaves a non-matching
        // path unchanged, so "/products" would otherwise pass as ["products"].
        if (!path.trimStart('/').startsWith("api/v1/commands/") || parts.first() !in resources) return null
        return when {
            parts.size == 1 && method == "POST" -> "${parts[0]}.create" to null
            // Negative ids parse here too, so commands can target records that exist only in the
            // journal.
            parts.getOrNull(1)?.toLongOrNull() != null -> {
                val id = parts[1].toLong()
                when {
                    parts.size == 2 && method == "PUT" -> "${parts[0]}.update" to id
                    parts.size == 3 && method == "POST" && parts[2] in setOf("approve", "entries", "post", "cancel", "reverse", "delete") -> {
                        // "approve" is stored as "post" and "entries" as "entry"; the other
                        // actions keep their names.
                        val action = if (parts[2] == "approve") "post" else if (parts[2] == "entries") "entry" else parts[2]
                        "${parts[0]}.$action" to id
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * Builds a fixed 422 JSON reply whose message says that nothing was saved on the device.
     */
    fun failure(request: Request): Response =
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(422).message("Device validation")
            .header("Content-Type", "application/json")
            .body("{\"message\":\"İşlem cihazda kaydedilemedi. Veri paketini ve alanları kontrol edin. Mevcut kayıtlar korundu.\"}"
                .toResponseBody("application/json".toMediaType())).build()

    /**
     * Returning null sends the request to the network; a non-null reply is a 200 "Device store"
     * response.
     */
    fun intercept(request: Request): Response? {
        if (MobileUsagePolicy.online) return null
        val path = request.url.encodedPath
        val command = command(path, request.method)
        // Only GET requests become reads; a POST to a business path is handled as a command or not
        // at all.
        val apiPath = if (request.method == "GET" && path.startsWith("/api/v1/business/")) path.removePrefix("/api/v1/business/") else null
        if (command == null && apiPath == null) return null
        val baseUrl = ApiProvider.baseURL
        val scope = ApiProvider.currentScope ?: return null
        // Only the hosts are compared. If the base URL cannot be parsed, the helper yields null
        // and the request goes to the network.
        if (request.url.host != baseUrl.toHttpUrlOrNullCompat()?.host) return null
        val existing = OfflineBusiness.packet(baseUrl, scope)
        // In Offline mode a missing packet is an error. In any other mode the packet is prepared
        // now, which blocks the calling thread through runBlocking.
        if (existing == null && MobileUsagePolicy.mode.value == MobileUsageMode.Offline) throw IOException("Önce Veri al işlemini tamamlayın.")
        val packet = existing ?: runBlocking { OfflineBusiness.prepare(baseUrl, scope, ApiProvider.currentPermissions); OfflineBusiness.packet(baseUrl, scope) }
            ?: throw IOException("Verileri bağlantı varken alın; kayıt cihazda hazırlanamadı.")
        val journal = OfflineBusiness.journal(baseUrl, scope)
        val body = if (command != null) {
            // The request body must be a JSON object; it is read fully into a buffer first.
            val input = JsonParser.parseString(Buffer().also { request.body?.writeTo(it) }.readUtf8()).asJsonObject
            // The key comes from the Idempotency-Key header, then from operationId, then from a
            // fresh UUID. A retry that carries neither gets a different key.
            val key = request.header("Idempotency-Key") ?: input.get("operationId")?.asString ?: UUID.randomUUID().toString()
            enqueue(packet, journal, scope, command.first, command.second, input, key, FieldDayStore.get().stockReturnAllowed(baseUrl, scope))
        } else {
            val view = existingBusinessView(packet, journal.list())
            val requested = apiPath!!
            // A read by local id falls back to the server record once the journal entry has a receipt.
            val cached = view.getAsJsonObject("entries").get(requested)
                ?.takeUnless { it.isJsonNull }?.asJsonObject
                ?: requested.split('/').getOrNull(1)?.toLongOrNull().takeIf { requested.split('/').size == 2 }?.let { localId ->
                    val receipt = journal.list().find { it.get("localId").asLong == localId }
                        ?.getAsJsonObject("receipt")?.get("id")?.asLong
                    // Example: reading "sales-orders/-4", where journal entry -4 has receipt id
                    // 120, returns the entry at "sales-orders/120". If neither entry exists, the
                    // request goes to the network.
                    if (receipt == null) null else view.getAsJsonObject("entries")
                        .getAsJsonObject("${requested.split('/')[0]}/$receipt")
                }
                ?: return null
            // The copy keeps filtering from changing the view's own entry.
            filter(cached.deepCopy(), requested, request.url)
        }
        return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("Device store")
            .header("Content-Type", "application/json").body(body.toString().toResponseBody("application/json".toMediaType())).build()
    }

    /**
     * Keeps only the scheme and the host; any URI or builder failure becomes null.
     */
    private fun String.toHttpUrlOrNullCompat(): HttpUrl? =
        runCatching { with(URI(this)) { HttpUrl.Builder().scheme(scheme).host(host).build() } }.getOrNull()

    fun enqueue(packet: JsonObject, journal: BusinessJournal, scope: MobileSessionScope, kind: String, id: Long?, input: JsonObject, key: String, stockReturnAllowed: Boolean = false): JsonObject {
        // Transfer type 5 is refused unless the caller says a stock return is allowed.
        if (kind == "stock-transfers.create" && input.get("transferType")?.asInt == 5 && !stockReturnAllowed)
            throw IllegalStateException("Stok geri alımı için önce gün sonu ve Veri gönder tamamlanmalı. Yeni veri alındıysa veya güne başlandıysa geri alım yapılamaz.")
        // The check is strict: a packet whose expiry equals the current instant already counts as
        // expired.
        if (!businessInstant(packet.get("expiresAtUtc").asString).isAfter(Instant.now())) throw IllegalStateException("Veri paketinin süresi doldu; yeniden veri alın.")
        // The kind must be listed in the packet's "kinds" array, for example
        // "sales-orders.create".
        if (!packet.getAsJsonArray("kinds").any { it.asJsonObject.get("key").asString == kind })
            throw IllegalStateException("Bu işlem için güncel yetki veya çevrimdışı hazırlık bulunmuyor.")
        // A cash transaction that exists only locally (id zero or below) cannot be reversed.
        if (kind == "cash-transactions.reverse" && id != null && id <= 0) throw IllegalStateException("Kasa hareketini geri almadan önce sunucuya aktarın.")
        // A journal entry with the same operationId is treated as a replay. Id resolution is
        // skipped, and the stored rowVersion, total, snapshots and stock quantity are reused.
        val existing = journal.list().firstOrNull { it.get("operationId").asString == key }
        val body = input.deepCopy().apply { addProperty("operationId", key) }
        val view = existingBusinessView(packet, journal.list())
        if (existing == null) {
            val resolved = resolve(journal, view, body).asJsonObject
            // The body's contents are swapped for the resolved copy, field by field.
            body.keySet().toList().forEach(body::remove)
            resolved.entrySet().forEach { body.add(it.key, it.value) }
        }
        // For updates and actions, a missing, null or blank rowVersion is taken from the earlier
        // journal body, or else from the view entry "<resource>/<id>".
        if (id != null && body.get("rowVersion")?.takeUnless { it.isJsonNull }?.asString.isNullOrBlank()) {
            (existing?.getAsJsonObject("body")?.get("rowVersion")
                ?: view.getAsJsonObject("entries").getAsJsonObject("${kind.substringBefore('.')}/$id")?.getAsJsonObject("data")?.get("rowVersion"))?.let {
                    body.add("rowVersion", it.deepCopy())
                }
        }
        // When no total comes back, no product snapshots are attached.
        val expected = if (existing != null) existing.get("expectedTotal")?.asBigDecimal else BusinessTotals.total(view, kind, body)
        if (expected != null) {
            body.add("offlineProductSnapshots", existing?.getAsJsonObject("body")?.get("offlineProductSnapshots")?.deepCopy() ?: BusinessTotals.snapshots(view, body))
            body.getAsJsonArray("lines").forEach { it.asJsonObject.remove("") }
        }
        // A stock quantity is stored only for stock-adjustments.create.
        val stockQuantity = if (kind == "stock-adjustments.create") existing?.get("expectedStockQuantity")?.asBigDecimal
            ?: OfflineBusiness.stock(packet, journal, body) else null
        val entry = journal.enqueue(scope, kind, body, id, key, expected, stockQuantity)
        return JsonObject().apply {
            // The reply's id is the journal's localId, and its rowVersion is marked local with the
            // operation key.
            addProperty("apiVersion", "1.0"); addProperty("id", entry["localId"].asLong); addProperty("pending", true)
            addProperty("replayed", false); addProperty("rowVersion", "local:$key")
        }
    }

    // Replaces negative local ids in "...Id" fields with the server ids known for the queued records.
    private fun resolve(journal: BusinessJournal, view: JsonObject, value: JsonElement, key: String = ""): JsonElement = when {
        value.isJsonObject -> JsonObject().apply { value.asJsonObject.entrySet().forEach { (name, child) -> add(name, resolve(journal, view, child, name)) } }
        value.isJsonArray -> JsonArray().apply { value.asJsonArray.forEach { add(resolve(journal, view, it, key)) } }
        // Array elements inherit their parent's field name, so a list under a name ending in "Id"
        // is resolved element by element. Only negative numbers change. Example: customerId -3,
        // whose journal entry has kind "customers.create", becomes the data.id of view entry
        // "customers/-3", else the receipt id, else stays -3.
        key.endsWith("Id") && value.isJsonPrimitive && value.asJsonPrimitive.isNumber && value.asLong < 0 -> {
            val localId = value.asLong
            val local = journal.list().find { it.get("localId").asLong == localId }
            (local?.get("kind")?.asString?.substringBefore('.')?.let {
                view.getAsJsonObject("entries").getAsJsonObject("$it/$localId")?.getAsJsonObject("data")?.get("id")
            }
                ?: local?.getAsJsonObject("receipt")?.get("id")
                ?: value).deepCopy()
        }
        else -> value.deepCopy()
    }

    private fun filter(value: JsonObject, path: String, url: HttpUrl): JsonObject {
        // Only the cash dashboard is filtered; every other path is returned unchanged.
        if (path == "cash-dashboard") {
            // A non-numeric registerId is ignored and applies no register filter.
            val data = value.getAsJsonObject("data"); val register = url.queryParameter("registerId")?.toLongOrNull()
            val from = url.queryParameter("from"); val until = url.queryParameter("to")
            data.getAsJsonArray("transactions")?.let { rows -> data.add("transactions", JsonArray().apply { rows.forEach { element ->
                val row = element.asJsonObject; val date = row.get("date")?.asString.orEmpty().take(10)
                // Dates are compared as strings on their first ten characters, and both bounds are
                // inclusive.
                if ((register == null || row.get("cashRegisterId")?.asLong == register) && (from == null || date >= from) && (until == null || date <= until)) add(row)
            } }) }
        }
        return value
    }
}
