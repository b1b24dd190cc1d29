/*
 * The server stand-in's answers for the commercial screens whose shape the generic resource does
 * not give, computed from the stored records and what the app sends: campaigns (list with its
 * form token, the form of a record or of a new one, save as a new record or a revision, copy, end,
 * status) and loyalty programs (list, forms, a program's detail with its members, creation with its
 * customers, goal, settings, customers added or removed, status) and social posts (the multipart form
 * parts the app sends; drafts paged with a new revision on each save, their image, sending for
 * approval, approval and rejection of the current revision, schedules, approvers chosen from the
 * personnel) and sales contracts (list with its token, a contract's form and detail, save as a new
 * revision).
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64
import java.util.UUID
import okhttp3.MultipartReader
import okio.Buffer

/**
 * Routes each request by path prefix to a handler for contracts, social posts, loyalty programs
 * or, failing those, campaigns; each handler splits the rest of the path into segments and picks
 * its case from those segments and the method. Records live in the mutable lists that the rows
 * function gives for a resource path, and they are read and changed there in place, with newId
 * supplying ids and row versions. Every handler answers with a status and a JSON body, and gives
 * null when no case matches; formParts stands apart and turns a multipart body into one flat JSON
 * object.
 */
object CommercialStubs {
    private const val CAMPAIGNS = "api/v1/commercial/campaigns"
    private const val TOKEN = "commercial-form"

    /** The campaign form's fields: key, label, kind. */
    private val campaignFields = listOf(
        Triple("code", "Kampanya kodu", "text"), Triple("name", "Kampanya adı", "text"),
        Triple("startsOn", "Başlangıç", "date"), Triple("endsOn", "Bitiş", "date"),
        Triple("value", "İndirim oranı", "decimal"), Triple("currencyCode", "Para birimi", "text"),
    )

    private const val LOYALTY = "api/v1/commercial/loyalty-programs"
    private const val CUSTOMERS = "api/v1/business/customers"
    private const val MEMBER_PAGE = 20

    private val programFields = listOf(
        Triple("name", "Program adı", "text"), Triple("currencyCode", "Para birimi", "text"),
        Triple("rewardPerHundred", "100 birimde kazanım", "decimal"), Triple("pointValue", "Puan değeri", "decimal"),
        Triple("startsOn", "Başlangıç", "date"), Triple("endsOn", "Bitiş", "date"),
    )
    private val goalFields = listOf(Triple("threshold", "Hedef tutar", "decimal"), Triple("rewardUnits", "Hedef kazanımı", "decimal"))

    private const val SOCIAL = "api/v1/social-posts"
    private const val DRAFT_PAGE = 10
    private const val PRODUCTS = "api/v1/business/products"
    private const val PERSONNEL = "api/v1/business/personnel"

    private const val CONTRACTS = "api/v1/commercial/contracts"
    private val contractFields = listOf(
        Triple("code", "Kontrat kodu", "text"), Triple("name", "Kontrat adı", "text"), Triple("customerId", "Müşteri", "integer"),
        Triple("currencyCode", "Para birimi", "text"), Triple("startsOn", "Başlangıç", "date"), Triple("endsOn", "Bitiş", "date"),
        Triple("paymentTermDays", "Vade (gün)", "integer"),
    )

    fun handles(path: String) = listOf(CAMPAIGNS, LOYALTY, SOCIAL, CONTRACTS).any { path == it || path.startsWith("$it/") }

    /** The answer and its HTTP status, or null for a path this stand-in doesn't know. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement>? {
        if (path == CONTRACTS || path.startsWith("$CONTRACTS/")) return contracts(method, path, body as? JsonObject ?: JsonObject(), rows, newId)
        if (path == SOCIAL || path.startsWith("$SOCIAL/")) return social(method, path, query, body as? JsonObject ?: JsonObject(), rows, newId)
        if (path == LOYALTY || path.startsWith("$LOYALTY/")) return loyalty(method, path, query, body as? JsonObject ?: JsonObject(), rows, newId)
        val campaigns = rows(CAMPAIGNS)
        val parts = path.removePrefix("$CAMPAIGNS/").split('/')
        val sent = body as? JsonObject ?: JsonObject()
        fun find(id: String) = campaigns.find { it.text("id") == id }
        return when {
            path == CAMPAIGNS -> 200 to JsonObject().apply {
                addProperty("enabled", true)
                addProperty("token", TOKEN)
                add("campaigns", JsonArray().apply { campaigns.forEach { add(row(it)) } })
            }
            parts.size == 2 && parts[0] == "form" -> {
                val record = find(parts[1])
                if (record == null && parts[1] != "0") 404 to message("Kampanya bulunamadı.") else 200 to form(record)
            }
            method == "POST" && parts.size == 2 && parts[1] in setOf("save", "copy") && missing(sent) != null ->
                400 to message("${missing(sent)} alanını doldurun.")
            parts.size == 2 && method == "POST" && parts[1] == "save" -> {
                val record = find(parts[0])
                if (record == null) {
                    campaigns.add(JsonObject().apply { addProperty("id", newId()); addProperty("revision", 1); addProperty("lifecycle", "Draft"); store(this, sent) })
                    200 to JsonPrimitive("Kampanya kaydedildi.")
                } else {
                    store(record, sent)
                    record.addProperty("revision", record.get("revision").asInt + 1)
                    200 to JsonPrimitive("Kampanya revizyonu kaydedildi.")
                }
            }
            parts.size == 2 && method == "POST" && parts[1] == "copy" -> find(parts[0])?.let { source ->
                campaigns.add(JsonObject().apply {
                    addProperty("id", newId()); addProperty("revision", 1); addProperty("lifecycle", "Draft")
                    addProperty("linkedId", source.get("id").asLong)
                    store(this, sent)
                })
                200 to JsonPrimitive("Kampanya kopyası oluşturuldu.")
            } ?: (404 to message("Kampanya bulunamadı."))
            parts.size == 2 && method == "POST" && parts[1] == "end" -> find(parts[0])?.let { record ->
                record.addProperty("lifecycle", "Ended")
                200 to JsonPrimitive("Kampanya sona erdirildi.")
            } ?: (404 to message("Kampanya bulunamadı."))
            parts.size == 2 && method == "POST" && parts[1] == "status" -> find(parts[0])?.let { record ->
                record.addProperty("lifecycle", if (sent.get("enabled")?.asBoolean == true) "Active" else "Passive")
                200 to row(record)
            } ?: (404 to message("Kampanya bulunamadı."))
            else -> null
        }
    }

    /** The label of the first campaign field the app sent empty; each one is required. */
    private fun missing(sent: JsonObject) = campaignFields.firstOrNull { (key) ->
        sent.get(key)?.takeUnless { it.isJsonNull }?.asString.isNullOrBlank()
    }?.second

    private fun store(record: JsonObject, sent: JsonObject) = campaignFields.forEach { (key) ->
        record.addProperty(key, sent.get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty())
    }

    private fun row(record: JsonObject) = JsonObject().apply {
        listOf("id", "code", "name", "lifecycle").forEach { add(it, record.get(it)) }
        addProperty("isActive", record.text("lifecycle") == "Active")
        addProperty("kind", "Campaign")
        addProperty("subtitle", "${record.text("startsOn")} – ${record.text("endsOn")} · %${record.text("value")} ${record.text("currencyCode")}")
    }

    private fun form(record: JsonObject?) = JsonObject().apply {
        addProperty("id", record?.get("id")?.asLong ?: 0L)
        addProperty("title", record?.text("name") ?: "Yeni Kampanya")
        addProperty("revision", record?.get("revision")?.asInt ?: 0)
        addProperty("active", record?.text("lifecycle") == "Active")
        addProperty("code", record?.text("code").orEmpty())
        addProperty("name", record?.text("name").orEmpty())
        record?.get("linkedId")?.let { add("linkedId", it) }
        add("history", JsonArray())
        add("sections", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("title", "Kampanya")
                add("fields", JsonArray().apply {
                    campaignFields.forEach { (key, label, kind) ->
                        add(JsonObject().apply {
                            addProperty("key", key); addProperty("label", label); addProperty("kind", kind)
                            addProperty("value", record?.text(key) ?: if (key == "currencyCode") "TRY" else "")
                        })
                    }
                })
            })
        })
    }

    private fun loyalty(method: String, path: String, query: Map<String, String?>, sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement>? {
        val programs = rows(LOYALTY)
        val customers = rows(CUSTOMERS).map { customer(it.get("id").asLong, rows) }
        val parts = path.removePrefix(LOYALTY).trim('/').split('/').filter { it.isNotEmpty() }
        val program = parts.firstOrNull()?.let { id -> programs.find { it.text("id") == id } }
        fun saved(record: JsonObject) = 200 to JsonObject().apply { add("id", record.get("id")) }
        return when {
            parts.isEmpty() && method == "GET" -> 200 to JsonArray().apply { programs.forEach { add(summary(it)) } }
            parts.isEmpty() && method == "POST" -> {
                val record = JsonObject().apply {
                    addProperty("id", newId()); addProperty("isActive", true); addProperty("closeRewardsOnExit", false)
                    programFields.forEach { (key, _, kind) -> addProperty(key, sent.number(key, kind)) }
                    add("memberIds", sent.getAsJsonArray("customerIds") ?: JsonArray())
                    add("goals", JsonArray())
                }
                programs.add(record)
                saved(record)
            }
            parts == listOf("session") -> 200 to JsonObject().apply { addProperty("token", TOKEN) }
            parts == listOf("form") -> 200 to JsonObject().apply {
                add("fields", fields(programFields) { if (it == "currencyCode") "TRY" else "" })
                add("customers", JsonArray().apply { customers.forEach { add(it) } })
            }
            parts == listOf("goal-form") -> 200 to JsonObject().apply { add("fields", fields(goalFields) { "" }) }
            program == null -> 404 to message("Sadakat programı bulunamadı.")
            parts.size == 1 && method == "GET" -> 200 to detail(program, query["page"]?.toIntOrNull() ?: 1, customers, rows)
            method != "POST" -> null
            parts.size == 2 && parts[1] == "goal" -> {
                program.getAsJsonArray("goals").add(JsonObject().apply { goalFields.forEach { (key, _, kind) -> addProperty(key, sent.number(key, kind)) } })
                saved(program)
            }
            parts.size == 2 && parts[1] == "configure" -> { program.addProperty("closeRewardsOnExit", sent.get("closeRewardsOnExit")?.asBoolean == true); saved(program) }
            parts.size == 2 && parts[1] == "status" -> { program.addProperty("isActive", sent.get("active")?.asBoolean == true); saved(program) }
            parts.size == 2 && parts[1] == "customers" -> {
                val members = program.getAsJsonArray("memberIds")
                sent.getAsJsonArray("customerIds")?.forEach { id -> if (members.none { it.asLong == id.asLong }) members.add(id) }
                saved(program)
            }
            parts.size == 4 && parts[1] == "customers" && parts[3] == "remove" -> {
                program.getAsJsonArray("memberIds").removeAll { it.asString == parts[2] }
                saved(program)
            }
            else -> null
        }
    }

    /** A multipart form's parts as one object: text parts as strings, file parts base64 under their name. */
    fun formParts(body: Buffer, type: String): JsonObject = JsonObject().apply {
        MultipartReader(body, type.substringAfter("boundary=").trim('"')).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"].orEmpty().substringAfter("name=\"").substringBefore('"')
                if (part.headers["Content-Disposition"].orEmpty().contains("filename=")) addProperty(name, Base64.getEncoder().encodeToString(part.body.readByteArray()))
                else addProperty(name, part.body.readUtf8())
            }
        }
    }

    private fun social(method: String, path: String, query: Map<String, String?>, sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement>? {
        val drafts = rows(SOCIAL)
        val parts = path.removePrefix(SOCIAL).trim('/').split('/').filter { it.isNotEmpty() }
        val draft = parts.firstOrNull()?.let { id -> drafts.find { it.text("id") == id } }
        val done = 200 to message("İşlem tamamlandı.")
        fun store(record: JsonObject) {
            listOf("text", "instagram", "linkedIn").forEach { key -> sent.get(key)?.let { record.add(key, it) } }
            if (sent.has("publishDate")) record.addProperty("publishAtLocal", "${sent.text("publishDate")}T${sent.text("publishTime")}".trimEnd('T'))
            sent.get("image")?.let { record.add("image", it); record.addProperty("hasImage", true) }
            record.addProperty("revision", (record.get("revision")?.asLong ?: 0L) + 1)
            record.addProperty("status", "Taslak")
        }
        return when {
            parts.isEmpty() && method == "GET" -> 200 to JsonObject().apply {
                val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                addProperty("tenantId", 1); addProperty("token", TOKEN)
                add("items", JsonArray().apply { drafts.drop((page - 1) * DRAFT_PAGE).take(DRAFT_PAGE).forEach { add(summaryOf(it)) } })
                addProperty("hasMore", drafts.size > page * DRAFT_PAGE)
            }
            parts.isEmpty() && method == "POST" -> {
                if (sent.text("text").isBlank()) return 400 to message("Gönderi metni boş olamaz.")
                drafts.add(JsonObject().apply { addProperty("id", UUID(0x50c1a1L, newId()).toString()); store(this) })
                done
            }
            parts == listOf("schedules") && method == "GET" -> 200 to JsonObject().apply {
                add("items", JsonArray().apply { rows("$SOCIAL/schedules").forEach { add(it) } })
                add("contentTypes", JsonArray().apply {
                    listOf("Announcement" to "Duyuru", "Product" to "Ürün tanıtımı").forEach { (value, label) -> add(JsonObject().apply { addProperty("value", value); addProperty("label", label) }) }
                })
                add("products", JsonArray().apply { rows(PRODUCTS).forEach { p -> add(JsonObject().apply { add("id", p.get("id")); add("name", p.get("name")) }) } })
            }
            parts == listOf("schedules") -> { rows("$SOCIAL/schedules").add(sent.deepCopy().apply { addProperty("id", newId()) }); done }
            parts == listOf("approvers") && method == "GET" -> 200 to JsonObject().apply {
                val chosen = rows("$SOCIAL/approvers").firstOrNull()
                fun selected(key: String) = chosen?.text(key).orEmpty().split(',').filter { it.isNotEmpty() }
                add("users", JsonArray().apply {
                    rows(PERSONNEL).forEach { p -> add(JsonObject().apply { add("id", p.get("id")); addProperty("name", "${p.text("firstName")} ${p.text("lastName")}"); addProperty("selected", p.text("id") in selected("userIds")) }) }
                })
                add("roles", JsonArray())
            }
            parts == listOf("approvers") -> { rows("$SOCIAL/approvers").apply { clear(); add(sent.deepCopy()) }; done }
            parts == listOf("accounts") && method == "GET" -> 200 to JsonObject().apply { add("items", JsonArray().apply { rows("$SOCIAL/accounts").forEach { add(it) } }) }
            parts == listOf("accounts") -> { rows("$SOCIAL/accounts").apply { clear(); add(sent.deepCopy()) }; done }
            draft == null -> 404 to message("Taslak bulunamadı.")
            parts.size == 1 && method == "GET" -> 200 to summaryOf(draft).apply { listOf("revision", "publishAtLocal", "instagram", "linkedIn").forEach { key -> draft.get(key)?.let { add(key, it) } } }
            parts.size == 2 && parts[1] == "image" -> 200 to JsonObject().apply { add("image", draft.get("image")) }
            parts.size == 1 && sent.has("submit") -> { draft.addProperty("status", "Onay bekliyor"); done }
            parts.size == 1 -> { store(draft); done }
            parts.size == 2 && parts[1] in setOf("approve", "reject") -> when {
                sent.text("revision") != draft.text("revision") -> 409 to message("Bildirimdeki taslak sürümü artık güncel değil.")
                parts[1] == "approve" -> { draft.addProperty("status", "Onaylandı"); 200 to message("Onay sonrası yayın kuyruğuna alınır.") }
                else -> { draft.addProperty("status", "Reddedildi"); 200 to message("Taslak reddedildi.") }
            }
            else -> null
        }
    }

    private fun summaryOf(draft: JsonObject) = JsonObject().apply {
        listOf("id", "text", "status").forEach { add(it, draft.get(it)) }
        addProperty("hasImage", draft.has("image"))
    }

    private fun contracts(method: String, path: String, sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): Pair<Int, JsonElement>? {
        val contracts = rows(CONTRACTS)
        val parts = path.removePrefix(CONTRACTS).trim('/').split('/').filter { it.isNotEmpty() }
        fun find(id: String?) = contracts.find { it.text("id") == id }
        fun row(record: JsonObject) = JsonObject().apply {
            listOf("id", "code", "name", "currencyCode", "rowVersion").forEach { add(it, record.get(it)) }
            addProperty("customerName", rows(CUSTOMERS).find { it.text("id") == record.text("customerId") }?.text("name"))
            add("closedAtUtc", record.get("closedAtUtc"))
        }
        return when {
            parts.isEmpty() -> 200 to JsonObject().apply {
                addProperty("canManage", true); addProperty("token", TOKEN)
                add("contracts", JsonArray().apply { contracts.forEach { add(row(it)) } })
            }
            parts[0] == "form" -> {
                val record = find(parts.getOrNull(1))
                if (record == null && parts.getOrNull(1) != "0") return 404 to message("Kontrat bulunamadı.")
                200 to JsonObject().apply {
                    addProperty("contractId", record?.get("id")?.asLong ?: 0L); addProperty("revisionId", 0L)
                    addProperty("latestRevision", record?.get("revision")?.asInt ?: 0); add("rowVersion", record?.get("rowVersion"))
                    addProperty("title", record?.text("name") ?: "Yeni kontrat")
                    add("fields", fields(contractFields) { key -> record?.text(key) ?: if (key == "currencyCode") "TRY" else "" })
                    add("products", JsonArray().apply { rows(PRODUCTS).forEach { p -> add(JsonObject().apply { addProperty("value", p.text("id")); addProperty("label", p.text("name")) }) } })
                    add("prices", record?.get("prices") ?: JsonArray())
                }
            }
            parts == listOf("save") && method == "POST" -> {
                val input = sent.getAsJsonObject("input") ?: sent
                val record = find(input.text("contractId")) ?: JsonObject().apply { addProperty("id", newId()); addProperty("revision", 0); add("revisions", JsonArray()) }.also { contracts.add(it) }
                contractFields.forEach { (key) -> record.addProperty(key, input.text(key)) }
                record.add("prices", input.get("prices") ?: JsonArray())
                record.addProperty("revision", record.get("revision").asInt + 1)
                record.addProperty("rowVersion", "v${newId()}")
                // A save writes the open draft revision, or starts a new one after a decided revision.
                val revisions = record.getAsJsonArray("revisions")
                val draft = revisions.lastOrNull()?.asJsonObject?.takeIf { it.get("status").asInt == 1 }
                    ?: JsonObject().apply { addProperty("id", newId()); addProperty("number", revisions.size() + 1); addProperty("status", 1) }.also { revisions.add(it) }
                listOf("startsOn", "endsOn").forEach { draft.addProperty(it, input.text(it)) }
                draft.addProperty("paymentTermDays", input.text("paymentTermDays").toIntOrNull())
                draft.addProperty("rowVersion", record.text("rowVersion"))
                draft.add("prices", input.get("prices") ?: JsonArray())
                200 to JsonObject().apply { add("id", record.get("id")) }
            }
            parts.size == 2 && parts[1] == "close" && method == "POST" -> find(parts[0])?.let { record ->
                record.addProperty("closedAtUtc", "2026-12-17T09:00:00Z"); 200 to message("Kontrat güncellendi.")
            } ?: (404 to message("Kontrat bulunamadı."))
            parts.size == 4 && parts[1] == "revisions" && method == "POST" -> {
                val revision = find(parts[0])?.getAsJsonArray("revisions")?.map { it.asJsonObject }?.find { it.text("id") == parts[2] }
                    ?: return 404 to message("Kontrat bulunamadı.")
                when {
                    parts[3] == "submit" && revision.get("status").asInt == 1 -> revision.addProperty("status", 2)
                    parts[3] == "decision" && revision.get("status").asInt == 2 -> {
                        revision.addProperty("status", if (sent.get("approve")?.asBoolean == true) 3 else 4)
                        revision.addProperty("decidedAtUtc", "2026-12-17T09:00:00Z"); revision.add("rejectionReason", sent.get("reason"))
                    }
                    else -> return 409 to message("Kontrat bu işlem için uygun durumda değil.")
                }
                200 to message("Kontrat güncellendi.")
            }
            parts.size == 1 && method == "GET" -> find(parts[0])?.let { record ->
                200 to JsonObject().apply {
                    add("contract", row(record)); addProperty("customerName", row(record).text("customerName"))
                    add("revisions", record.getAsJsonArray("revisions") ?: JsonArray()); add("productNames", JsonObject().apply { rows(PRODUCTS).forEach { p -> addProperty(p.text("id"), p.text("name")) } }); add("priceListNames", JsonObject())
                    addProperty("canManage", true); addProperty("canApprove", true)
                }
            } ?: (404 to message("Kontrat bulunamadı."))
            else -> null
        }
    }

    private fun customer(id: Long, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        addProperty("id", id)
        addProperty("label", rows(CUSTOMERS).find { it.get("id").asLong == id }?.text("name") ?: "#$id")
    }

    private fun summary(record: JsonObject) = JsonObject().apply {
        listOf("id", "name", "isActive", "currencyCode", "rewardPerHundred", "startsOn", "endsOn").forEach { add(it, record.get(it)) }
        addProperty("rewardKind", 1)
    }

    private fun detail(record: JsonObject, page: Int, customers: List<JsonObject>, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val members = record.getAsJsonArray("memberIds").map { customer(it.asLong, rows) }
        add("program", summary(record).apply {
            add("pointValue", record.get("pointValue"))
            add("closeRewardsOnExit", record.get("closeRewardsOnExit"))
            addProperty("releaseCondition", 1)
            add("assignedCustomers", JsonArray().apply { members.forEach { add(it) } })
        })
        add("members", JsonArray().apply { members.drop((page - 1) * MEMBER_PAGE).take(MEMBER_PAGE).forEach { add(it) } })
        add("availableCustomers", JsonArray().apply { customers.filter { c -> members.none { it.get("id") == c.get("id") } }.forEach { add(it) } })
        addProperty("memberCount", members.size); addProperty("page", page); addProperty("pageSize", MEMBER_PAGE)
        add("goals", JsonArray().apply {
            record.getAsJsonArray("goals").forEachIndexed { index, goal ->
                add(goal.asJsonObject.deepCopy().apply {
                    addProperty("name", "Hedef ${index + 1}"); add("startsOn", record.get("startsOn")); add("endsOn", record.get("endsOn"))
                    addProperty("metric", 1); addProperty("releaseCondition", 1)
                })
            }
        })
        add("goalProgress", JsonArray())
    }

    private fun fields(spec: List<Triple<String, String, String>>, value: (String) -> String) = JsonArray().apply {
        spec.forEach { (key, label, kind) ->
            add(JsonObject().apply { addProperty("key", key); addProperty("label", label); addProperty("kind", kind); addProperty("value", value(key)) })
        }
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }
    /** A sent value as stored: decimals with a point, as the server parses them. */
    private fun JsonObject.number(key: String, kind: String) = text(key).trim().let { if (kind == "decimal") it.replace(',', '.') else it }
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
