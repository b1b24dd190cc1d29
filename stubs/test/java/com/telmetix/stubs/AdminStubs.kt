/*
 * The server stand-in's answers for the administration screens whose shape the generic resource
 * does not give, computed from the records seeded in stubs/data.json and what the app sends:
 * audit records filtered by action and search (and their .xlsx export), desktop devices and their revoke, users' mobile
 * device history grouped by day and user, the SMS gateway pairing (a one-time code per pair), the
 * branch, user and role records (their form is the record seeded under ".../form") and the trades
 * between branches with their approvals, the print designs with their forms, and the Excel imports
 * (the stand-in reads .csv files only: a header row naming the columns, then one record a row).
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset

object AdminStubs {
    private const val AUDIT = "api/v1/administration/audit"
    private const val DESKTOP = "api/v1/administration/desktop-devices"
    private const val USER_DEVICES = "api/v1/administration/user-devices"
    private const val SMS = "api/v1/sms-integration"
    private const val ADMIN = "api/v1/admin"
    private const val TRADES = "api/v1/branch-trades"
    private const val RESOURCES = "yonetim/sunucu-kaynaklari"
    private const val DECISIONS = "api/v1/administration/mobile-decisions"
    private const val PRINT = "api/v1/administration/print-designs"
    private const val EXCEL = "api/v1/business/excel"

    fun handles(path: String) = listOf(AUDIT, DESKTOP, USER_DEVICES, SMS, ADMIN, TRADES, RESOURCES, DECISIONS, PRINT, EXCEL).any { path == it || path.startsWith("$it/") }

    // An override needs a reason and the version of the decision the manager saw; a blank reason, a
    // stale version or a decision already overridden is refused with no message of its own.
    fun refused(method: String, path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): Boolean {
        val id = Regex("$DECISIONS/([^/]+)/override").matchEntire(path)?.groupValues?.get(1) ?: return false
        val sent = body as? JsonObject ?: return true
        val decision = rows(DECISIONS).find { it.text("id") == id } ?: return false
        return method == "POST" && (sent.text("reason").isBlank() || sent.text("version") != decision.text("version") || decision.text("overridden") == "true")
    }

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? = when {
        path == AUDIT -> JsonArray().apply { audit(query, rows).forEach { record -> add(JsonObject().apply { add("id", record.get("id")); add("record", record) }) } }
        path.startsWith("$AUDIT/") -> rows(AUDIT).find { it.text("id") == path.substringAfterLast('/') }?.let { record -> JsonObject().apply { add("record", record) } }
        path == DESKTOP -> JsonObject().apply {
            addProperty("antiforgeryToken", "desktop-devices")
            add("items", JsonArray().apply { rows(DESKTOP).filterNot { it.get("revoked")?.asBoolean == true }.forEach { add(it) } })
        }
        path == "$DESKTOP/revoke" && method == "POST" -> {
            val sent = body as? JsonObject ?: JsonObject()
            rows(DESKTOP).find { device -> listOf("userId", "deviceId", "credentialId").all { device.text(it) == sent.text(it) } }
                ?.apply { addProperty("revoked", true) }
        }
        path == USER_DEVICES -> userDevices(rows(USER_DEVICES), query)
        path == SMS -> sms(rows(SMS))
        path == "$SMS/pair" && method == "POST" -> {
            val state = sms(rows(SMS))
            state.addProperty("phone", (body as? JsonObject)?.text("phone").orEmpty())
            state.addProperty("enabled", true)
            JsonObject().apply {
                addProperty("code", (newId() % 1_000_000).toString().padStart(6, '0'))
                addProperty("expiresAtUtc", OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(10).toString())
            }
        }
        path == "$SMS/revoke" && method == "POST" -> {
            sms(rows(SMS)).apply { addProperty("enabled", false); addProperty("connected", false) }
            JsonObject().apply { addProperty("message", "Telefon bağlantısı iptal edildi.") }
        }
        path == DECISIONS -> JsonObject().apply {
            val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val decisions = rows(DECISIONS)
            add("items", JsonArray().apply { decisions.drop((page - 1) * 20).take(20).forEach { add(it) } })
            addProperty("totalPages", maxOf(1, (decisions.size + 19) / 20))
        }
        path.startsWith("$DECISIONS/") -> decision(method, path.removePrefix("$DECISIONS/").split('/'), body as? JsonObject ?: JsonObject(), rows(DECISIONS))
        path == "$RESOURCES/veri" -> JsonObject().apply { add("server", machine()) }
        path == "$RESOURCES/sql" -> sql(rows("$RESOURCES/sql"), query["tenantId"]?.toLongOrNull())
        // The print designs: the stored outputs, and a design's stored form by kind and id.
        path == PRINT -> rows(PRINT).firstOrNull()
        method == "POST" && path.startsWith("$PRINT/") -> (body as? JsonObject)?.let { sent -> savePrintDesign(path.substringAfterLast('/'), sent, rows) }
        path.startsWith("$PRINT/form/") -> path.removePrefix("$PRINT/form/").split('/').let { (kind, id) -> rows("$PRINT/form").find { it.text("kind") == kind && it.text("id") == id } }
        path.startsWith("$EXCEL/") -> rows(EXCEL).find { it.text("kind") == path.removePrefix("$EXCEL/").substringBefore('/') }?.let { spec ->
            if (method == "POST") excelImport(spec, path.substringAfter("$EXCEL/prices/", ""), body as? JsonObject ?: JsonObject(), rows, newId) else spec
        }
        path.startsWith("$ADMIN/") -> admin(method, path.removePrefix("$ADMIN/").split('/'), body as? JsonObject ?: JsonObject(), rows, newId)
        path == TRADES || path.startsWith("$TRADES/") -> trades(method, path.removePrefix(TRADES), body as? JsonObject ?: JsonObject(), rows, newId)
        else -> null
    }

    // A saved design: the sent values, selection and order replace those of its stored form.
    private fun savePrintDesign(kind: String, sent: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonElement? {
        val id = (sent.get("id") ?: sent.get("branchId"))?.asString
        val form = rows("$PRINT/form").find { it.text("kind") == kind && it.text("id") == id } ?: return null
        form.getAsJsonArray("fields").map { it.asJsonObject }.forEach { field ->
            sent.get(field.text("key"))?.takeUnless { it.isJsonNull }?.let { field.addProperty("value", it.asString) }
        }
        sent.get("selectedFields")?.let { form.add("selected", it) }
        sent.get("fieldOrder")?.let { order -> form.add("order", JsonArray().apply { order.asString.split(',').filter(String::isNotEmpty).forEach(::add) }) }
        return JsonObject().apply { addProperty("id", id) }
    }

    // parts: area[/id][/form|/invite...]. The list's summary is the record's next two filled fields.
    private fun admin(method: String, parts: List<String>, body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val collection = "$ADMIN/${parts[0]}"
        val spec = rows("$collection/form").firstOrNull() ?: return null
        val records = rows(collection)
        val record = parts.getOrNull(1)?.let { id -> records.find { it.text("id") == id } }
        val fields = spec.getAsJsonArray("fields").map { it.asJsonObject }
        val picks = spec.getAsJsonArray("picks").map { it.asJsonObject }
        fun saved(row: JsonObject) = JsonObject().apply { add("id", row.get("id")); addProperty("message", "${row.text("name")} kaydedildi.") }
        return when {
            method == "GET" && parts.size == 1 -> JsonObject().apply {
                addProperty("canCreate", true)
                add("rows", JsonArray().apply {
                    records.forEach { row ->
                        add(JsonObject().apply {
                            add("id", row.get("id")); addProperty("name", row.text("name"))
                            addProperty("summary", fields.map { row.text(it.text("key")) }.drop(1).filter { it.isNotBlank() }.take(2).joinToString(" · "))
                        })
                    }
                })
            }
            method == "GET" && parts.last() == "form" -> spec.deepCopy().apply {
                addProperty("token", "admin")
                add("fixed", JsonObject().apply { record?.let { add("id", it.get("id")) } })
                fields.forEachIndexed { index, field -> getAsJsonArray("fields")[index].asJsonObject.addProperty("value", record?.text(field.text("key")).orEmpty()) }
                picks.forEachIndexed { index, pick ->
                    getAsJsonArray("picks")[index].asJsonObject.add("selected", JsonArray().apply { record?.getAsJsonArray(pick.text("key"))?.forEach { add(it.asString) } })
                }
            }
            method == "GET" && record != null -> JsonObject().apply {
                add("id", record.get("id")); addProperty("name", record.text("name")); addProperty("token", "admin")
                addProperty("canEdit", true); addProperty("canInvite", record.text("email").isNotBlank()); addProperty("email", record.text("email"))
                add("info", JsonArray().apply {
                    fields.forEach { field ->
                        val value = record.text(field.text("key"))
                        val label = field.get("choices")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }?.find { it.text("value") == value }?.text("label") ?: value
                        add(JsonObject().apply { addProperty("label", field.text("label")); addProperty("value", label) })
                    }
                    picks.forEach { pick ->
                        val chosen = record.getAsJsonArray(pick.text("key"))?.map { it.asString }.orEmpty()
                        val labels = pick.getAsJsonArray("options").map { it.asJsonObject }.filter { it.text("value") in chosen }.joinToString(", ") { it.text("label") }
                        add(JsonObject().apply { addProperty("label", pick.text("label")); addProperty("value", labels) })
                    }
                })
            }
            method == "POST" && parts.size == 1 -> body.deepCopy().apply { addProperty("id", newId()) }.also { records.add(it) }.let(::saved)
            method == "POST" && record != null && parts.size == 2 -> { body.entrySet().forEach { (key, value) -> if (key != "id") record.add(key, value) }; saved(record) }
            method == "POST" && record != null && parts[2].startsWith("invite") -> {
                record.addProperty("invited", true)
                JsonObject().apply { add("id", record.get("id")); addProperty("message", "Davet gönderildi: ${record.text("email")}") }
            }
            else -> null
        }
    }

    // Trades between branches: the list (20 a page), those waiting for approval, the order form
    // (branches and products to choose from), a new order, its approval or cancel, the approvers.
    private fun trades(method: String, path: String, body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val trades = rows(TRADES)
        fun names(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { row -> add(JsonObject().apply { add("id", row.get("id")); addProperty("name", row.text("name")) }) } }
        fun page(items: List<JsonObject>) = JsonObject().apply { addProperty("token", "branch-trades"); add("items", JsonArray().apply { items.forEach { add(it) } }) }
        val approvers = rows("$TRADES/approvers").firstOrNull() ?: JsonObject().also { rows("$TRADES/approvers").add(it) }
        return when {
            path == "/access" -> JsonObject().apply { addProperty("canView", true); addProperty("canReview", true) }
            method == "GET" && path == "" -> page(trades.sortedByDescending { it.text("date") })
            method == "GET" && path == "/approvals" -> page(trades.filter { it.text("status") == "Pending" && it.get("isCancelled")?.asBoolean != true })
            method == "GET" && path == "/form" -> JsonObject().apply {
                addProperty("token", "branch-trades"); addProperty("date", java.time.LocalDate.now().toString())
                add("sellers", names(rows("$ADMIN/branches"))); add("buyers", names(rows("$ADMIN/branches"))); add("products", names(rows("api/v1/cashier/products")))
            }
            method == "POST" && path == "/form" -> {
                val buyer = rows("$ADMIN/branches").find { it.text("id") == body.text("buyerId") }?.text("name").orEmpty()
                val trade = body.deepCopy().apply {
                    addProperty("id", newId()); addProperty("counterparty", buyer); addProperty("kind", "Sale")
                    addProperty("isSeller", true); addProperty("status", "Pending")
                }
                trades.add(trade)
                JsonObject().apply { add("id", trade.get("id")) }
            }
            method == "GET" && path == "/approvers" -> JsonObject().apply {
                addProperty("token", "branch-trades")
                listOf("users" to "userIds", "roles" to "roleIds").forEach { (area, key) ->
                    val chosen = approvers.getAsJsonArray(key)?.map { it.asString }.orEmpty()
                    add(area, names(rows("$ADMIN/$area")).apply { forEach { it.asJsonObject.addProperty("selected", it.asJsonObject.text("id") in chosen) } })
                }
            }
            method == "POST" && path == "/approvers" -> { body.entrySet().forEach { (key, value) -> approvers.add(key, value) }; JsonObject() }
            else -> {
                val id = Regex("/(?:approvals/)?(\\d+)(/cancel)?").matchEntire(path)?.groupValues ?: return null
                val trade = trades.find { it.text("id") == id[1] } ?: return null
                when {
                    method == "GET" -> JsonObject().apply { addProperty("token", "branch-trades"); add("row", trade) }
                    id[2].isNotEmpty() -> trade.apply { addProperty("isCancelled", true); addProperty("cancelReason", body.text("reason")) }
                    else -> trade.apply { addProperty("status", "Approved"); add("approvedQuantity", body.get("quantity")) }
                }
            }
        }
    }

    // One decision with what its preview hashes cover; a saved preview raises its revision and
    // closes it for previews (no SMS reached the stand-in, so nothing is accepted or rejected).
    private fun decision(method: String, parts: List<String>, body: JsonObject, decisions: List<JsonObject>): JsonElement? {
        val decision = decisions.find { it.text("id") == parts[0] } ?: return null
        return when {
            // A decision stored with its values and device receipts answers in that shape, overridable once.
            method == "GET" && parts.size == 1 && decision.has("values") -> decision.deepCopy().apply {
                addProperty("canOverride", decision.text("overridden") != "true")
                addProperty("antiforgeryToken", "mobile-decisions")
            }
            method == "POST" && parts.getOrNull(1) == "override" -> {
                decision.addProperty("overridden", true)
                decision.addProperty("overrideReason", body.text("reason"))
                decision.addProperty("status", "Geçersiz kılındı")
                decision.addProperty("version", (decision.text("version").toIntOrNull() ?: 0) + 1)
                JsonObject().apply { addProperty("message", "${decision.text("title")} geçersiz kılındı.") }
            }
            method == "GET" && parts.size == 1 -> JsonObject().apply {
                add("decision", decision)
                addProperty("availability", decision.text("status") == "Bekliyor")
                listOf("candidates", "evidenceMembers", "recentAudit").forEach { add(it, decision.get(it) ?: JsonArray()) }
            }
            method == "POST" && parts.getOrNull(1) == "preview-result" -> {
                decision.addProperty("mobileDecisionRevision", decision.get("mobileDecisionRevision").asInt + 1)
                decision.addProperty("status", "Önizlendi")
                decision.addProperty("decisionSummary", body.text("decisionSummary"))
                JsonObject().apply { add("accepted", null) }
            }
            else -> null
        }
    }

    // This machine's own readings: uptime of the stand-in's JVM, system load, JVM memory, disk of "/".
    private fun machine() = JsonObject().apply {
        val runtime = Runtime.getRuntime()
        val disk = java.io.File("/")
        addProperty("uptimeSeconds", java.lang.management.ManagementFactory.getRuntimeMXBean().uptime / 1000)
        val load = java.lang.management.ManagementFactory.getOperatingSystemMXBean().systemLoadAverage
        addProperty("cpuPercent", if (load < 0) "" else (load * 100 / runtime.availableProcessors()).toString())
        addProperty("memoryPercent", ((runtime.totalMemory() - runtime.freeMemory()) * 100.0 / runtime.maxMemory()).toString())
        addProperty("diskPercent", ((disk.totalSpace - disk.usableSpace) * 100.0 / disk.totalSpace).toString())
        addProperty("diskUsedBytes", (disk.totalSpace - disk.usableSpace).toString())
        addProperty("diskTotalBytes", disk.totalSpace.toString())
    }

    // SQL readings of the chosen tenant (the first when none is asked for), the tenants to choose
    // from, and each tenant's invoice counts; the disk counts as full below 15 % free.
    private fun sql(tenants: List<JsonObject>, asked: Long?): JsonObject? {
        val chosen = tenants.find { it.text("tenantId") == asked?.toString() } ?: tenants.firstOrNull() ?: return null
        return JsonObject().apply {
            add("sql", chosen.deepCopy().apply {
                addProperty("diskFull", chosen.get("diskFreeMb").asDouble < chosen.get("diskTotalMb").asDouble * 0.15)
                addProperty("sampleTimestamp", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString())
                add("tenantBreakdown", JsonArray().apply { tenants.forEach { add(it.deepCopy().apply { addProperty("displayName", it.text("name")) }) } })
            })
            add("tenants", JsonArray().apply { tenants.forEach { add(JsonObject().apply { add("tenantId", it.get("tenantId")); add("name", it.get("name")); add("companyCode", it.get("companyCode")) }) } })
            add("selectedTenantId", chosen.get("tenantId"))
        }
    }

    // One state per stand-in: the first stored row, made on the first read.
    private fun sms(rows: MutableList<JsonObject>): JsonObject = rows.firstOrNull() ?: JsonObject().apply {
        addProperty("token", "sms-integration")
        addProperty("phone", "")
        addProperty("enabled", false)
        addProperty("connected", false)
        addProperty("apkAvailable", false)
        addProperty("apkName", "")
    }.also { rows.add(it) }

    // Logins grouped by day and user, newest day first, 20 groups a page.
    private fun userDevices(logins: List<JsonObject>, query: Map<String, String?>): JsonObject {
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty()
        val search = query["search"].orEmpty().trim()
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val groups = logins
            .filter { (from.isEmpty() || it.text("date") >= from) && (to.isEmpty() || it.text("date") <= to) }
            .filter { search.isEmpty() || listOf("fullName", "email", "deviceKey", "description").any { key -> it.text(key).contains(search, true) } }
            .groupBy { it.text("date") to it.text("userId") }
            .entries.sortedByDescending { it.key.first }
        return JsonObject().apply {
            addProperty("page", page)
            addProperty("hasMore", groups.size > page * 20)
            add("rows", JsonArray().apply {
                groups.drop((page - 1) * 20).take(20).forEach { (key, devices) ->
                    add(JsonObject().apply {
                        addProperty("date", key.first)
                        addProperty("userId", key.second.toLongOrNull() ?: 0)
                        addProperty("fullName", devices.first().text("fullName"))
                        addProperty("email", devices.first().text("email"))
                        add("devices", JsonArray().apply { devices.forEach { add(it) } })
                    })
                }
            })
        }
    }

    /** The audit records of the action (all mobile ones for "Mobile") that hold the search; the export's rows too. */
    fun audit(query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): List<JsonObject> {
        val action = query["action"].orEmpty()
        val search = query["search"].orEmpty().trim()
        return rows(AUDIT).filter { record ->
            (action.isEmpty() || record.text("action") == action || action == "Mobile" && record.text("action").startsWith("Mobile")) &&
                (search.isEmpty() || listOf("actorUserId", "branchId", "resourceType", "resourceId", "correlationId").any { record.text(it).contains(search, true) })
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    // The sent file's rows against the import's required columns: a preview, or on commit with no
    // errors the rows stored in the import's collection; a price import's rows are a new version of the price list
    // in its path ([listId]) or named in the row, each product by its code.
    private fun excelImport(spec: JsonObject, listId: String, body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val lines = String(java.util.Base64.getDecoder().decode(body.text("content"))).lines().filter { it.isNotBlank() }
        val header = lines.firstOrNull()?.split(';', ',')?.map { it.trim() }.orEmpty()
        val required = spec.getAsJsonArray("required").map { it.asString }
        val errors = JsonArray()
        val valid = lines.drop(1).mapIndexedNotNull { index, line ->
            val record = JsonObject().apply { header.zip(line.split(';', ',')).forEach { (key, value) -> addProperty(key, value.trim()) } }
            val missing = required.filter { record.text(it).isBlank() }
            if (missing.isEmpty()) record else { errors.add("Satır ${index + 2}: ${missing.joinToString()} boş."); null }
        }
        val commit = body.get("commit")?.asBoolean == true && errors.isEmpty
        if (commit && spec.text("kind") == "prices") valid.groupBy { listId.ifEmpty { it.text("priceListName") } }.forEach { (key, prices) ->
            rows(spec.text("target")).find { it.text("id") == key || it.text("name") == key }?.let { list ->
                prices.forEach { line -> line.addProperty("productId", rows("api/v1/business/products").find { it.text("code") == line.text("productCode") }?.text("id")) }
                PartiesCatalogStubs.priceVersion(list, JsonArray().apply { prices.forEach(::add) }, body.text("validFrom"), rows)
            }
        } else if (commit) valid.forEach { record -> rows(spec.text("target")).add(record.apply { addProperty("id", newId()) }) }
        return JsonObject().apply {
            add("preview", JsonObject().apply {
                addProperty("sheetName", body.text("fileName").substringBeforeLast('.'))
                addProperty("totalRows", lines.size - 1); addProperty("validRows", valid.size); addProperty("errorRows", errors.size())
                add("errors", errors); add("rows", JsonArray().apply { valid.forEach { add(it) } })
            })
            addProperty("committed", commit)
            if (commit) addProperty("message", "${valid.size} kayıt içe aktarıldı.")
        }
    }
}
