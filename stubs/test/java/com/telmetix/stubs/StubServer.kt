/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1
 * (okhttp3's MockWebServer carries the HTTP part) for the start command and the tests. Users and
 * reference data are seeded from stubs/data.json; everything else is kept in memory and every
 * answer is computed from that data and from what the app sent. Sign-in checks the seeded
 * credentials and sets a session cookie; a new sign-in ends the user's sessions on other devices. Any other api/v1 path is a generic resource: a POST to
 * a collection stores a record (with a new id), PUT or POST to a record updates it, a POST to
 * .../cancel marks it cancelled, DELETE removes it, and GET answers the list ({data, page,
 * pageCount, totalCount}) or the record. Areas extend it by seeding "records" in the data file,
 * or by adding a branch to [routes] for a path whose answer takes a special shape.
 */
package com.telmetix.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A handler's refusal (a wrong id, an outdated row version, a value the server does not take), answered with its code and message. */
class Refused(val code: Int, message: String) : Exception(message)

class StubServer(dataFile: File = File("stubs/data.json")) : Dispatcher() {
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val reports: JsonObject = data.getAsJsonObject("reports") ?: JsonObject()
    private val users: List<JsonObject> = data.getAsJsonArray("users").map { it.asJsonObject }
    private val sessions = mutableMapOf<String, JsonObject>()
    private val deletionCodes = mutableMapOf<String, String>()
    internal val records = mutableMapOf<String, MutableList<JsonObject>>().apply {
        data.getAsJsonObject("records")?.entrySet()?.forEach { (path, rows) ->
            put(path, rows.asJsonArray.map { it.asJsonObject }.toMutableList())
        }
    }
    private var nextId = 1000L
    private var idempotencyKey: String? = null
    private var formToken: String? = null
    private val salesField = SalesFieldStub(records) { nextId++ }
    private val server = MockWebServer().also { it.dispatcher = this }

    init {
        // The label host's trust store is set before the app builds its label client.
        LabelHost.start()
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL the app is pointed at. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/"
    }

    fun stop() = server.shutdown()

    /** While set, no request reaches the server: the phone has no connection. */
    @Volatile var offline = false

    // MockWebServer reads a new connection's policy here: while offline it is dropped at once.
    override fun peek(): MockResponse = if (offline) MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START) else super.peek()

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        // A request on a connection opened before is read, then its connection is dropped unanswered.
        if (offline) return MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val url = request.requestUrl ?: return status(400)
        val path = url.encodedPath.trim('/')
        val type = request.getHeader("Content-Type").orEmpty()
        val body = if (type.startsWith("multipart/")) CommercialStubs.formParts(request.body, type) else if (type.startsWith("application/x-www-form-urlencoded")) JsonObject().apply {
            request.body.readUtf8().split('&').filter { '=' in it }.forEach { pair -> pair.split('=', limit = 2).map { java.net.URLDecoder.decode(it, "UTF-8") }.let { (key, value) -> addProperty(key, value) } }
        } else if (type.startsWith("image/")) JsonObject().apply { addProperty("size", request.body.size) } else request.body.readUtf8().let { text ->
            if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
        }
        val token = request.getHeader("Cookie")?.split(';')?.map { it.trim().split('=', limit = 2) }
            ?.firstOrNull { it[0] == SESSION_COOKIE }?.getOrNull(1)
        val user = token?.let { sessions[it] }
        idempotencyKey = request.getHeader("Idempotency-Key")
        formToken = request.getHeader("RequestVerificationToken")
        return try {
            routes(request.method.orEmpty(), path, url.queryParameterNames.associateWith { url.queryParameter(it) }, body, user, token)
        } catch (refusal: Refused) {
            message(refusal.code, refusal.message.orEmpty())
        }
    }

    // A command kept on the device runs as the user's own request: its status and answer.
    private fun keptRoute(user: JsonObject, token: String?) = { verb: String, command: String, sent: JsonObject ->
        routes(verb, command, emptyMap(), sent, user, token).let { it.status.split(' ')[1].toInt() to JsonParser.parseString(it.getBody()?.readUtf8().orEmpty().ifBlank { "{}" }) }
    }

    private fun routes(method: String, path: String, query: Map<String, String?>, body: JsonElement, user: JsonObject?, token: String?): MockResponse = when {
        path == "api/v1/auth/login" -> login(body.asJsonObject)
        path == "api/v1/auth/forgot-password" -> json(JsonObject().apply { addProperty("sent", body.asJsonObject.text("email").isNotBlank()) })
        path == "api/v1/system/info" -> json(data.get("system"))
        path == "api/v1/mobile/diagnostics" -> json(diagnostics(body.asJsonObject))
        user == null -> message(401, "Oturum bulunamadı.")
        path == "api/v1/auth/session" -> json(envelope(user))
        path == "api/v1/auth/logout" -> {
            sessions.remove(token)
            status(204).addHeader("Set-Cookie", "$SESSION_COOKIE=; Path=/; Max-Age=0")
        }
        path == "api/v1/navigation/modules" -> json(modules(user, query["query"].orEmpty()))
        path == "api/v1/account/password-policy" -> json(data.getAsJsonObject("passwordPolicy").deepCopy().apply { addProperty("token", token) })
        path == "api/v1/account/password" -> changePassword(user, body.asJsonObject)
        path == "api/v1/account/deletion" -> json(deletionInfo(user, token))
        path == "api/v1/account/deletion/request" -> requestDeletion(user, body.asJsonObject)
        path == "api/v1/account/deletion/confirm" -> confirmDeletion(user, body.asJsonObject)
        path == "api/v1/help/catalog" -> json(data.getAsJsonObject("help").get("catalog"))
        path.startsWith("api/v1/help/") ->
            data.getAsJsonObject("help").getAsJsonObject("articles").get(path.removePrefix("api/v1/help/"))?.let(::json)
                ?: message(404, "Yardım sayfası bulunamadı.")
        path == "api/v1/announcements/unread-count" ->
            json(JsonObject().apply { addProperty("count", rows("api/v1/announcements").count { !it.bool("isRead") }) })
        path == "api/v1/announcements/read-visible" -> {
            body.asJsonObject.getAsJsonArray("ids")?.forEach { id -> rows("api/v1/announcements").find { it.text("id") == id.asString }?.addProperty("isRead", true) }
            status(204)
        }
        path.matches(Regex("api/v1/announcements/\\d+/read")) -> {
            rows("api/v1/announcements").find { it.text("id") == path.split('/')[3] }?.addProperty("isRead", true)
            status(204)
        }
        path == "api/v1/business/dashboard" -> json(JsonObject().apply { add("data", dashboard(query["period"] ?: "Month")) })
        path == "api/v1/notifications" -> json(JsonArray().apply {
            val severities = query["severity"]?.split(',')?.map { it.trim() }
            rows(path).filter { severities == null || it.text("severity") in severities }
                .filter { query["status"] != "Unacknowledged" || !it.bool("acknowledged") }
                .take(query["take"]?.toIntOrNull() ?: 50).forEach { add(it) }
        })
        path == "api/v1/business/reports/payment-control" -> json(JsonObject().apply {
            add("report", report(spec("payment-control", query)!!, query).apply { addProperty("from", query["from"].orEmpty()); addProperty("to", query["to"].orEmpty()) })
        })
        path == "api/v1/business/reports/payment-control/print" -> json(paymentControlDocument(query))
        path.startsWith("api/v1/business/reports/") -> spec(path.removePrefix("api/v1/business/reports/"), query)?.let { json(report(it, query)) }
            ?: resource(method, path, query, body)
        FieldActivityStub.handles(path) -> json(FieldActivityStub.answer(path, query, ::rows))
        ReportExportStub.target(path) != null -> ReportExportStub.target(path)!!.let { (key, format) ->
            val rows = report(spec(key, query)!!, query).getAsJsonArray("rows").map { it.asJsonObject }
            MockResponse().setResponseCode(200).setHeader("Content-Type", if (format == "pdf") "application/pdf" else ReportExportStub.EXCEL)
                .setBody(okio.Buffer().write(ReportExportStub.file(rows, format)))
        }
        path == "yonetim/denetim-kayitlari/excel" -> MockResponse().setResponseCode(200).setHeader("Content-Type", ReportExportStub.EXCEL)
            .setBody(okio.Buffer().write(ReportExportStub.file(AdminStubs.audit(query, ::rows), "excel")))
        path.startsWith("satis-saha/anketler/") -> MockResponse().setResponseCode(200).setHeader("Content-Type", ReportExportStub.EXCEL)
            .setBody(okio.Buffer().write(SalesVisitStub.surveyFile(path, ::rows)))
        path.matches(Regex("api/v1/business/cashier-closings/\\d+")) -> cashierClosing(method, path, body)
        path == "api/v1/business/sales-orders/open" -> json(openOrders(query))
        path == "api/v1/business/dashboard/products" -> json(JsonObject().apply {
            addProperty("canViewCost", user.getAsJsonArray("permissions").any { it.asString == "Inventory.Products.ViewCost" })
            // Each product with its stock: the sum of its stock lines in every warehouse.
            val stock = rows("api/v1/business/stock-lines")
            add("data", list(rows("api/v1/business/products").map { product ->
                product.deepCopy().apply { addProperty("stockQuantity", stock.filter { it.text("productId") == product.text("id") }.sumOf { it.text("quantity").toBigDecimal() }.toPlainString()) }
            }, query).apply { add("items", remove("data")) })
        })
        path.startsWith("api/v1/cashier/") -> CashierStub.answer(method, path, query, body, idempotencyKey, ::rows) { nextId++ }.let { (code, answer) -> json(answer).setResponseCode(code) }
        path == "api/v1/market/settings" || path == "api/v1/market/geliver" || path == "api/v1/finance/sms-settings" -> marketSettings(method, path, body)
        path == "api/v1/market/settings/branch-options" -> json(JsonObject().apply {
            add("warehouses", choices(rows("api/v1/business/warehouses")))
            add("customers", choices(rows("api/v1/customers")))
        })
        path.matches(Regex("api/v1/customers/\\d+/web-order-access")) -> webOrderAccess(method, path.split('/')[3], body)
        path.startsWith("api/v1/business/sales-field/") -> salesField.answer(method, path, body, user, formToken)?.let { json(it.body).setResponseCode(it.code) } ?: resource(method, path, query, body)
        path.matches(Regex("api/v1/(mobile|service)/location/.+")) -> ServiceStubs.location(method, path, body, ::rows) { nextId++ }?.let(::json) ?: message(404, "Konum oturumu bulunamadı.")
        ServiceTicketStub.handles(path) -> ServiceTicketStub.parts(method, path, query, body, ::rows) { nextId++ }?.let(::json) ?: status(404)
        VehiclesStub.handles(path) -> VehiclesStub.answer(method, path, body, ::rows) { nextId++ }.let { (code, answer) -> json(answer).setResponseCode(code) }
        SalesVisitStub.handles(path) -> SalesVisitStub.answer(method, path, body, user, ::rows, salesField::post) { nextId++ }.let { (code, answer) -> json(answer).setResponseCode(code) }
        OfflineVisitStub.handles(path) -> OfflineVisitStub.answer(method, path, body, user, ::rows) { nextId++ }.let { (code, answer) -> json(answer).setResponseCode(code) }
        path == "api/v1/mobile/business/commands" -> FieldDayStub.keptCommand(body.asJsonObject, user, ::rows, keptRoute(user, token)).let { (code, answer) -> json(answer).setResponseCode(code) }
        path == "api/v1/mobile/business/resolve" -> FieldDayStub.resolve(body.asJsonObject, user, ::rows, keptRoute(user, token)).let { (code, answer) -> json(answer).setResponseCode(code) }
        path == "api/v1/mobile/business/review" -> FieldDayStub.review(body.asJsonObject, user, ::rows).let { (code, answer) -> json(answer).setResponseCode(code) }
        FieldDayStub.handles(path) -> FieldDayStub.answer(method, path, query, body, user, ::rows).let { (code, answer) -> json(answer).setResponseCode(code) }
        ServiceVisitStub.handles(path) -> ServiceVisitStub.answer(method, path, query, body, ::rows).let { (code, answer) -> json(answer).setResponseCode(code) }
        ServiceTicketStub.stale(method, path, body, ::rows) -> message(409, "Fiş değişmiş.")
        method == "POST" && path.startsWith("api/v1/mobile/evidence/") -> ServiceTicketStub.evidence(path, body, ::rows)?.let(::json) ?: status(409)
        path.startsWith("api/v1/service/") -> (ServiceTicketStub.answer(method, path, body, ::rows) ?: ServiceAssetStub.answer(method, path, query, body, ::rows) { nextId++ } ?: ServiceStubs.answer(method, path, query, body, ::rows, user) { nextId++ })?.let(::json) ?: resource(method, path, query, body)
        CashMarketStubs.handles(path) -> CashMarketStubs.answer(method, path, query, body, ::rows) { nextId++ }?.let { json(it.body).setResponseCode(it.code) }
            ?: resource(method, CashMarketStubs.storedPath(path), query, body)
        AdminStubs.refused(method, path, body, ::rows) -> status(409)
        AdminStubs.handles(path) -> AdminStubs.answer(method, path, query, body, ::rows) { nextId++ }?.let(::json) ?: message(404, "Kayıt bulunamadı.")
        SocialImagesStub.handles(path) -> SocialImagesStub.answer(method, path, body, ::rows)
        CommercialStubs.handles(path) -> CommercialStubs.answer(method, path, query, body, ::rows) { nextId++ }?.let { (code, answer) -> json(answer).setResponseCode(code) }
            ?: message(404, "Kayıt bulunamadı.")
        method == "POST" && PartiesCatalogStubs.labelPdfPath.matches(path) -> MockResponse().setResponseCode(200).setHeader("Content-Type", "application/pdf")
            .setBody(okio.Buffer().write(PartiesCatalogStubs.labelPdf(path, body, ::rows)))
        path == "musteri-cari/yazdir" -> PartiesCatalogStubs.statementSheet(query, ::rows)
            ?.let { MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(it) } ?: message(404, "Müşteri bulunamadı.")
        CashMarketStubs.closingPrint.matches(path) -> CashMarketStubs.closingSheet(path, query, ::rows)
            ?.let { MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(it) } ?: message(404, "Gün sonu bulunamadı.")
        DocumentsStub.printPage.matches(path) -> DocumentsStub.printSheet(path, query, ::rows)
            ?.let { MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(it) } ?: message(404, "Belge bulunamadı.")
        DocumentsStub.refused(method, path, ::rows) -> message(409, "İptal edilmiş belge işlenemez.")
        DocumentsStub.handles(path) -> DocumentsStub.answer(method, path, query, body, ::rows) { nextId++ }?.let(::json) ?: message(404, "Belge bulunamadı.")
        method == "GET" && QuotationsStub.filePath.matches(path) -> QuotationsStub.file(path, ::rows)
            ?.let { (type, bytes) -> MockResponse().setResponseCode(200).setHeader("Content-Type", type).setBody(okio.Buffer().write(bytes)) } ?: message(404, "Dosya bulunamadı.")
        QuotationsStub.handles(path) -> QuotationsStub.answer(method, path, query, body, ::rows) { nextId++ }?.let(::json) ?: message(404, "Teklif bulunamadı.")
        else -> PartiesCatalogStubs.answer(method, path, query, body, ::rows) { nextId++ }?.let(::json) ?: resource(method, PartiesCatalogStubs.storedPath(path), query, PartiesCatalogStubs.named(path, body, ::rows))
    }

    private fun login(body: JsonObject): MockResponse {
        val user = users.find { it.text("email").equals(body.text("email").trim(), true) && it.text("password") == body.text("password") }
            ?: return message(401, "E-posta veya şifre hatalı.")
        val token = UUID.randomUUID().toString()
        sessions.values.removeAll { it === user }
        sessions[token] = user
        return json(JsonObject().apply { addProperty("email", user.text("email")) })
            .addHeader("Set-Cookie", "$SESSION_COOKIE=$token; Path=/; HttpOnly")
    }

    private fun envelope(user: JsonObject) = JsonObject().apply {
        add("user", JsonObject().apply {
            listOf("email", "userType", "fullName").forEach { addProperty(it, user.text(it)) }
            addProperty("webAccessEnabled", user.bool("webAccessEnabled"))
        })
        add("permissions", user.get("permissions"))
        add("scope", user.get("scope"))
        addProperty("mobileUsageMode", user.text("mobileUsageMode"))
        add("features", user.get("features"))
    }

    private fun modules(user: JsonObject, query: String) = JsonArray().apply {
        val permissions = user.getAsJsonArray("permissions").map { it.asString }.toSet()
        data.getAsJsonArray("modules").map { it.asJsonObject }
            .filter { it.text("permission").isEmpty() || it.text("permission") in permissions }
            .filter { query.isBlank() || listOf("code", "title", "note").any { key -> it.text(key).contains(query.trim(), true) } }
            .forEach { add(it) }
    }

    private fun changePassword(user: JsonObject, body: JsonObject): MockResponse {
        val policy = data.getAsJsonObject("passwordPolicy")
        val password = body.text("password")
        val history = user.getAsJsonArray("passwordHistory") ?: JsonArray().also { user.add("passwordHistory", it) }
        return when {
            body.text("currentPassword") != user.text("password") -> message(400, "Mevcut şifre hatalı.")
            password != body.text("confirmPassword") -> message(400, "Yeni şifreler eşleşmiyor.")
            password.length < policy.get("requiredLength").asInt -> message(400, "Şifre en az ${policy.get("requiredLength").asInt} karakter olmalıdır.")
            history.any { it.asString == password } || password == user.text("password") ->
                message(400, "Son ${policy.get("historyCount").asInt} şifrenizden farklı olmalıdır.")
            else -> {
                history.add(user.text("password"))
                user.addProperty("password", password)
                status(204)
            }
        }
    }

    private fun deletionInfo(user: JsonObject, token: String?) = data.getAsJsonObject("accountDeletion").deepCopy().apply {
        addProperty("email", user.text("email"))
        addProperty("token", token)
        add("request", user.get("deletionRequest"))
        addProperty("canRequest", user.get("deletionRequest") == null)
    }

    private fun requestDeletion(user: JsonObject, body: JsonObject): MockResponse {
        if (!body.text("email").equals(user.text("email"), true) || body.text("password") != user.text("password")) {
            return message(400, "E-posta veya şifre hatalı.")
        }
        deletionCodes[user.text("email")] = (10_000_000 + nextId++).toString()
        return message(200, "Doğrulama kodu gönderildi.")
    }

    private fun confirmDeletion(user: JsonObject, body: JsonObject): MockResponse {
        if (deletionCodes[user.text("email")] != body.text("code")) return message(400, "Doğrulama kodu hatalı.")
        deletionCodes.remove(user.text("email"))
        user.add("deletionRequest", JsonObject().apply {
            addProperty("number", "HS-${nextId++}")
            addProperty("status", "Alındı")
        })
        return message(200, "Silme talebiniz Android üzerinden alındı.")
    }

    /** Keeps the reported events (each once, by its eventId) and answers the ids it accepted. */
    private fun diagnostics(body: JsonObject) = JsonObject().apply {
        add("accepted", JsonArray().apply {
            body.getAsJsonArray("events")?.map { it.asJsonObject }?.filter { it.text("eventId").isNotBlank() }?.forEach { event ->
                if (rows("api/v1/mobile/diagnostics").none { it.text("eventId") == event.text("eventId") }) rows("api/v1/mobile/diagnostics").add(event)
                add(event["eventId"])
            }
        })
    }

    /** The code a confirmation needs; on the real server it goes out by e-mail. */
    @Synchronized
    fun deletionCode(email: String): String? = deletionCodes[email]

    /** A web user changes that user's mobile usage mode (Online, Hybrid or Offline). */
    fun mobileUsageMode(email: String, mode: String) = FieldDayStub.mobileUsageMode(users.first { it.text("email") == email }, mode)

    private fun resource(method: String, path: String, query: Map<String, String?>, body: JsonElement): MockResponse {
        val last = path.substringAfterLast('/')
        val action = last.takeIf { method == "POST" && it in ACTIONS }
        val target = if (action != null) path.substringBeforeLast('/') else path
        val id = target.substringAfterLast('/')
        val collection = target.substringBeforeLast('/')
        val record = records[collection]?.find { it.text("id") == id }
        return when {
            method == "GET" && record != null -> json(record)
            method == "GET" -> json(list(rows(path), query))
            record == null && method == "POST" -> {
                val created = (body as? JsonObject ?: JsonObject()).deepCopy().apply { addProperty("id", nextId++) }
                rows(path).add(created)
                json(created).setResponseCode(201)
            }
            record == null -> message(404, "Kayıt bulunamadı.")
            method == "DELETE" -> { records[collection]?.remove(record); status(204) }
            action != null -> { record.addProperty("status", STATUS.getValue(action)); json(record) }
            else -> { (body as? JsonObject)?.entrySet()?.forEach { (key, value) -> if (key != "id") record.add(key, value) }; json(record) }
        }
    }

    /** A report's spec: computed from the stored records by [ReportsStub], else seeded under "reports" in the data file. */
    private fun spec(key: String, query: Map<String, String?>): JsonObject? = ReportsStub.spec(key, query, ::rows) ?: reports.getAsJsonObject(key)

    /**
     * A report from its spec's rows: the rows whose date lies between
     * from and to (or up to asOf), whose text holds the search and whose fields equal the other
     * filters sent; each total is the sum of the row field the report names for it. A report with
     * "sections" answers each section's rows too, a page of them where the section names its page
     * parameter (of PageSize rows), with the page's place under "pages".
     */
    /**
     * The home dashboard of a period (Today, Week from Monday, Month, Year; each up to today): its best-selling products
     * (each with its net sales and quantity) and sales from the sales report's lines dated in it (the sales card opens that report
     * of the period), and the debtors (a balance owed) of today's aging report.
     */
    private fun dashboard(period: String): JsonObject {
        val today = java.time.LocalDate.now()
        val start = when (period) {
            "Today" -> today
            "Week" -> today.with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY))
            "Year" -> today.withDayOfYear(1)
            else -> today.withDayOfMonth(1)
        }
        val days = mapOf("from" to start.toString(), "to" to today.toString())
        val lines = report(spec("sales", days)!!, days).getAsJsonArray("rows").map { it.asJsonObject }
        val asOf = mapOf("asOf" to today.toString())
        val debtors = report(spec("aging", asOf)!!, asOf).getAsJsonArray("rows").map { it.asJsonObject }.filter { it.text("balanceTry").toBigDecimal().signum() > 0 }
        val format = java.text.DecimalFormat("#,##0.00", java.text.DecimalFormatSymbols(java.util.Locale.forLanguageTag("tr")))
        fun sum(rows: List<JsonObject>, field: String) = rows.fold(java.math.BigDecimal.ZERO) { total, row -> total + row.text(field).toBigDecimal() }
        fun row(title: String, value: String, detail: String) = JsonObject().apply { addProperty("title", title); addProperty("value", value); addProperty("detail", detail) }
        fun card(id: String, title: String, value: String, caption: String, rows: List<JsonObject>) = JsonObject().apply {
            addProperty("id", id); addProperty("title", title); addProperty("value", value); addProperty("caption", caption)
            add("rows", JsonArray().apply { rows.forEach(::add) })
        }
        val products = lines.groupBy { it.text("stockName") }.mapValues { (_, sold) -> sum(sold, "lineTotalTry") to sum(sold, "quantity") }.entries.sortedByDescending { it.value.first }
        val names = mapOf("Today" to ("Günlük" to "Bugün"), "Week" to ("Haftalık" to "Bu hafta"), "Year" to ("Yıllık" to "Bu yıl"))[period] ?: ("Aylık" to "Bu ay")
        return JsonObject().apply {
            addProperty("date", today.toString())
            add("cards", JsonArray().apply {
                add(card("products", "Çok satan ürünler", "${sum(lines, "quantity").toPlainString()} adet", names.second,
                    products.map { row(it.key, "${format.format(it.value.first)} TL", "${it.value.second.toPlainString()} adet") }))
                add(card("sales", "${names.first} satış", "${format.format(sum(lines, "lineTotalTry"))} TRY", "${lines.map { it.text("documentNumber") }.distinct().size} fatura",
                    lines.map { row(it.text("documentNumber"), "${format.format(it.text("lineTotalTry").toBigDecimal())} TRY", it.text("stockName")) }).apply { addProperty("path", "/raporlar/satis?from=$start&to=$today") })
                add(card("debtors", "Borçlu cariler", "${format.format(sum(debtors, "balanceTry"))} TRY", "${debtors.size} cari",
                    debtors.map { row(it.text("customerName"), "${format.format(it.text("balanceTry").toBigDecimal())} TRY", it.text("representativeName")) }))
            })
        }
    }

    private fun report(spec: JsonObject, query: Map<String, String?>): JsonObject {
        val date = spec.text("date")
        val from = query["from"].orEmpty()
        val to = (query["to"] ?: query["asOf"]).orEmpty()
        val term = (query["search"] ?: query["query"]).orEmpty().trim()
        val filters = query.filterKeys { it !in setOf("from", "to", "asOf", "search", "query", "PageSize") && !it.endsWith("Page") }.filterValues { !it.isNullOrBlank() }
        fun matching(rows: JsonArray?) = (rows ?: JsonArray()).map { it.asJsonObject }.filter { row ->
            (date.isEmpty() || (row.text(date) >= from && (to.isEmpty() || row.text(date) <= to))) &&
                (term.isEmpty() || row.entrySet().any { (_, value) -> value.isJsonPrimitive && value.asString.contains(term, true) }) &&
                filters.all { (key, value) -> !row.has(key) || row.text(key) == value }
        }
        val rows = matching(spec.getAsJsonArray("rows"))
        return JsonObject().apply {
            spec.getAsJsonObject("fields")?.entrySet()?.forEach { (key, value) -> add(key, value) }
            val pages = JsonObject()
            spec.getAsJsonObject("sections")?.entrySet()?.forEach { (name, value) ->
                val section = value.asJsonObject
                val sectionRows = matching(section.getAsJsonArray("rows") ?: spec.getAsJsonArray("rows"))
                val pageKey = section.text("page")
                val size = query["PageSize"]?.toIntOrNull()?.takeIf { pageKey.isNotEmpty() } ?: sectionRows.size.coerceAtLeast(1)
                val page = query[pageKey]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                add(name, JsonArray().apply { sectionRows.drop((page - 1) * size).take(size).forEach { add(it) } })
                if (pageKey.isNotEmpty()) pages.add(pageKey, JsonObject().apply {
                    addProperty("page", page)
                    addProperty("pageCount", maxOf(1, (sectionRows.size + size - 1) / size))
                    addProperty("totalCount", sectionRows.size)
                })
            }
            if (pages.size() > 0) add("pages", pages)
            spec.getAsJsonObject("totals").entrySet().forEach { (total, field) ->
                addProperty(total, rows.sumOf { it.text(field.asString).toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO }.toPlainString())
            }
            add("rows", JsonArray().apply { rows.forEach { add(it) } })
        }
    }

    /**
     * The open sales orders: approved (status 2) and not cancelled, dated between from and to, whose number or
     * customer holds the query; a zero-based page of pageSize orders, each with its id as salesOrderId.
     */
    private fun openOrders(query: Map<String, String?>): JsonObject {
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty()
        val term = query["query"].orEmpty().trim()
        val open = rows("api/v1/business/sales-orders").filter { it.text("status") == "2" && !it.bool("isCancelled") }
            .filter { it.text("orderDate").ifEmpty { it.text("documentDate") }.take(10).let { day -> day >= from && (to.isEmpty() || day <= to) } }
            .filter { term.isEmpty() || listOf("orderNumber", "customerName").any { key -> it.text(key).contains(term, true) } }
        val size = query["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 50
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        return JsonObject().apply {
            add("orders", JsonArray().apply { open.drop(page * size).take(size).forEach { add(it.deepCopy().apply { addProperty("salesOrderId", it.text("id").toLong()) }) } })
            addProperty("total", open.size)
            addProperty("page", page)
            addProperty("pageSize", size)
        }
    }

    /** The payment control report's printable document: the debtors of the period and their total, as HTML. */
    private fun paymentControlDocument(query: Map<String, String?>): JsonObject {
        val report = report(spec("payment-control", query)!!, query)
        val lines = report.getAsJsonArray("rows").joinToString("") { row ->
            "<tr><td>${row.asJsonObject.text("customerName")}</td><td>${row.asJsonObject.text("debtTry")} TL</td></tr>"
        }
        return JsonObject().apply {
            addProperty("title", "Ödeme Kontrol Raporu")
            addProperty("html", "<html><body><h1>Ödeme Kontrol Raporu</h1><p>${query["from"]} – ${query["to"]}</p><table>$lines</table><p>Toplam borç ${report.text("totalDebtTry")} TL</p></body></html>")
        }
    }

    /** A cashier day-end count: its report and whether it may still be reviewed; a review decides it once. */
    private fun cashierClosing(method: String, path: String, body: JsonElement): MockResponse {
        val record = rows(path.substringBeforeLast('/')).find { it.text("id") == path.substringAfterLast('/') } ?: return message(404, "Sayım bulunamadı.")
        if (method == "GET") return json(JsonObject().apply {
            add("report", record)
            add("actions", JsonObject().apply { addProperty("canReview", record.text("status") == "1") })
        })
        if (record.text("status") != "1") return message(409, "Bu sayım zaten incelendi.")
        val review = body.asJsonObject
        record.addProperty("status", if (review.text("decision") == "approve") 2 else 3)
        record.addProperty("reviewNote", review.text("note"))
        return message(200, "İnceleme kaydedildi.")
    }

    /** The web store's (Geliver's, finance SMS's) settings form from the data file; a save writes the sent values into its fields. */
    private fun marketSettings(method: String, path: String, body: JsonElement): MockResponse {
        val form = data.getAsJsonObject(if (path.endsWith("geliver")) "geliverSettings" else if (path.startsWith("api/v1/finance")) "financeSmsSettings" else "marketSettings")
        if (method == "GET") return json(form.deepCopy().apply { addProperty("token", UUID.randomUUID().toString()) })
        val values = body.asJsonObject
        (form.getAsJsonArray("sections")?.map { it.asJsonObject } ?: listOf(form)).forEach { section ->
            section.getAsJsonArray("fields").forEach { field ->
                val key = field.asJsonObject.text("key")
                if (values.has(key)) field.asJsonObject.addProperty("value", values.text(key))
            }
        }
        if (values.has("logo")) form.addProperty("hasLogo", true)
        return json(JsonObject().apply { addProperty("id", 0); addProperty("message", "Ayarlar kaydedildi.") })
    }

    private fun choices(rows: List<JsonObject>) = JsonArray().apply {
        rows.forEach { row -> add(JsonObject().apply { addProperty("id", row.text("id").toLongOrNull() ?: 0); addProperty("name", row.text("name")) }) }
    }

    /** A customer's web-order access; opening it or renewing hands out a new password once. */
    private fun webOrderAccess(method: String, id: String, body: JsonElement): MockResponse {
        val customer = rows("api/v1/business/customers").find { it.text("id") == id } ?: return message(404, "Müşteri bulunamadı.")
        if (method == "POST") {
            val enabled = body.asJsonObject.bool("enabled")
            if (enabled && customer.has("isActive") && !customer.bool("isActive")) return message(400, "Pasif müşteriye erişim açılamaz.")
            customer.addProperty("isWebOrderEnabled", enabled)
            return json(JsonObject().apply {
                addProperty("enabled", enabled)
                addProperty("code", customer.text("code"))
                if (enabled) addProperty("password", UUID.randomUUID().toString().take(10))
            })
        }
        return json(JsonObject().apply {
            addProperty("name", customer.text("name"))
            addProperty("code", customer.text("code"))
            addProperty("isActive", !customer.has("isActive") || customer.bool("isActive"))
            addProperty("isWebOrderEnabled", customer.bool("isWebOrderEnabled"))
            addProperty("token", UUID.randomUUID().toString())
        })
    }

    private fun list(rows: List<JsonObject>, query: Map<String, String?>): JsonObject {
        val term = (query["query"] ?: query["search"] ?: query["q"]).orEmpty().trim()
        val filters = query.filterKeys { it !in setOf("query", "search", "q", "page", "pageSize") }.filterValues { !it.isNullOrBlank() }
        val matching = rows.filter { row ->
            (term.isEmpty() || row.entrySet().any { (_, value) -> value.isJsonPrimitive && value.asString.contains(term, true) }) &&
                filters.all { (key, value) -> !row.has(key) || row.text(key).equals(value, true) }
        }
        val size = query["pageSize"]?.toIntOrNull() ?: 50
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageCount = maxOf(1, (matching.size + size - 1) / size)
        return JsonObject().apply {
            add("data", JsonArray().apply { matching.drop((page - 1) * size).take(size).forEach { add(it) } })
            addProperty("page", page)
            addProperty("pageCount", pageCount)
            addProperty("totalCount", matching.size)
            add("paging", JsonObject().apply { addProperty("page", page); addProperty("pageCount", pageCount) })
        }
    }

    private fun rows(path: String) = records.getOrPut(path) { mutableListOf() }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean == true

    private fun json(value: JsonElement?) = MockResponse().setResponseCode(200)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(Gson().toJson(value))

    private fun status(code: Int) = MockResponse().setResponseCode(code)

    private fun message(code: Int, text: String) = json(JsonObject().apply { addProperty("message", text) }).setResponseCode(code)

    private companion object {
        const val SESSION_COOKIE = "kobi_session"
        val STATUS = mapOf("cancel" to "Cancelled", "approve" to "Approved", "reject" to "Rejected", "post" to "Posted")
        val ACTIONS = STATUS.keys
    }
}
