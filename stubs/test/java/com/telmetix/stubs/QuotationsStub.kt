/*
 * Stand-in server answers for sales quotations: the editor form offers the stored customers and
 * products, a saved form becomes a numbered quotation (a new revision when revised) totalled from
 * its lines, the list filters the stored quotations, and decisions, links, attachments and the
 * logo change the stored records; an approved quotation converts into an order, delivery or invoice. Its PDF
 * and its attachments' files are served from the stored record. Everything is computed from what the app sent and what is stored.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

object QuotationsStub {
    private const val BASE = "api/v1/business/sales-quotations"
    private const val WEB = "satis-teklifleri"
    private val statuses = mapOf(1 to "Taslak", 2 to "Yanıt bekliyor", 3 to "Onaylandı", 4 to "Reddedildi", 5 to "Revize")

    fun handles(path: String) = path == BASE || path.startsWith("$BASE/") || path.startsWith("$WEB/")

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val stored = rows(BASE)
        val products = rows("api/v1/business/products")
        fun product(id: String) = products.find { it.text("id") == id }
        if (path.startsWith("$WEB/")) return when (path.removePrefix("$WEB/")) {
            "kur" -> JsonObject().apply { addProperty("rate", if (query["currency"] == "TRY") "1" else "") }
            "satir-onizleme" -> JsonObject().apply {
                addProperty("unitPrice", query["manualUnitPrice"] ?: product(query["productId"].orEmpty())?.text("salesPrice").orEmpty())
                addProperty("contractPriceLocked", false)
            }
            "urun-alim-gecmisi" -> JsonArray()
            else -> null
        }
        val parts = path.removePrefix(BASE).trim('/').split('/').filter(String::isNotEmpty)
        if (parts == listOf("branding")) {
            val brand = rows("$BASE/branding").firstOrNull() ?: JsonObject().apply { addProperty("brandingVersion", 1) }.also(rows("$BASE/branding")::add)
            if (method == "POST") body.asJsonObject.get("logo")?.let { brand.add("logo", it); brand.addProperty("brandingVersion", brand.text("brandingVersion").toInt() + 1) }
            return brand
        }
        if (parts.isEmpty()) return JsonObject().apply {
            val status = query["status"].orEmpty()
            val q = query["q"].orEmpty()
            val found = stored.filter { (status.isBlank() || it.text("status") == status) && (q.isBlank() || it.text("number").contains(q, true) || it.text("customerName").contains(q, true)) }
                .filter { row -> listOf("from" to 1, "to" to -1).all { (key, sign) -> query[key].isNullOrBlank() || row.text("date").compareTo(query[key]!!) * sign >= 0 } }
            add("quotations", JsonArray().apply { found.forEach(::add) })
            add("rows", JsonArray().apply { found.forEach(::add) })
            addProperty("canCreate", true)
        }
        if (parts == listOf("form")) return if (method == "GET") form(JsonObject(), rows) else save(null, body.asJsonObject, rows, newId)
        val record = stored.find { it.text("id") == parts[0] } ?: return null
        return when (parts.getOrNull(1)) {
            null -> record
            "form" -> if (method == "GET") form(record.getAsJsonObject("values"), rows) else save(record, body.asJsonObject, rows, newId)
            "accept", "reject", "decision" -> record.apply {
                val accepted = parts[1] == "accept" || body.asJsonObject.text("accepted") == "true"
                setStatus(this, if (accepted) 3 else 4)
                addProperty("decisionName", body.asJsonObject.text("name"))
            }
            "publish" -> record.apply { setStatus(this, 2) }
            "link" -> JsonObject().apply { addProperty("url", "https://teklif.ornek.test/${record.text("number")}") }
            "conversion" -> if (method == "GET") conversion(record, query["target"].orEmpty(), rows) else DocumentsStub.fromQuotation(record, body.asJsonObject, rows, newId)
            "attachments" -> record.takeIf { method == "POST" }?.apply {
                val sent = body.asJsonObject
                val file = JsonObject().apply { addProperty("id", newId()); addProperty("name", sent.text("name")) }
                getAsJsonArray("attachments").add(file)
                // The file's content is kept apart from the record, for its download.
                rows("$BASE/attachments").add(file.deepCopy().apply { addProperty("quotationId", record.text("id")); add("contentType", sent.get("contentType")); add("content", sent.get("content")) })
            }
            else -> null
        }
    }

    /** A quotation's PDF (`satis-teklifleri/{id}/pdf`) or one of its attachments (`.../attachments/{file}`). */
    val filePath = Regex("$WEB/(\\d+)/pdf|$BASE/(\\d+)/attachments/(\\d+)")

    /**
     * The file at a [filePath] as its content type and bytes: the quotation's PDF, one page with its number,
     * customer, lines and total; or the attachment's stored content. Null when there is no such quotation or file.
     */
    fun file(path: String, rows: (String) -> MutableList<JsonObject>): Pair<String, ByteArray>? {
        val (pdfId, id, attachment) = filePath.matchEntire(path)?.destructured ?: return null
        if (attachment.isNotEmpty()) return rows("$BASE/attachments").find { it.text("id") == attachment && it.text("quotationId") == id }
            ?.let { it.text("contentType").ifBlank { "application/octet-stream" } to java.util.Base64.getDecoder().decode(it.text("content")) }
        val record = rows(BASE).find { it.text("id") == pdfId } ?: return null
        val lines = record.getAsJsonObject("values")?.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty()
            .map { line -> "${rows("api/v1/business/products").find { it.text("id") == line.text("productId") }?.text("name") ?: line.text("productName")} x ${line.text("quantity")}" }
        return "application/pdf" to ReportExportStub.pdf(listOf(record.text("number"), record.text("customerName")) + lines + "Toplam ${record.text("totalText")}")
    }

    private fun setStatus(record: JsonObject, status: Int) {
        record.addProperty("status", status)
        record.addProperty("statusName", statuses.getValue(status))
        // An approved quotation can become an order, a delivery note or an invoice.
        record.add("targets", JsonArray().apply { if (status == 3) listOf(1, 2, 3).forEach(::add) })
    }

    /** The conversion form of a quotation into that target: its lines, today's date and the warehouses to choose from. */
    private fun conversion(record: JsonObject, target: String, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val values = record.getAsJsonObject("values") ?: JsonObject()
        addProperty("token", "conversion")
        addProperty("version", record.text("lockVersion"))
        addProperty("target", target)
        addProperty("date", LocalDate.now().toString())
        values.get("paymentMethod")?.let { add("paymentMethod", it) }
        add("lines", values.get("lines")?.deepCopy() ?: JsonArray())
        val warehouses = rows("api/v1/business/warehouses")
        warehouses.firstOrNull()?.let { addProperty("warehouseId", it.text("id")) }
        add("warehouses", JsonArray().apply { warehouses.forEach(::add) })
    }

    /** The editor: the stored customers and products to choose from, and the values to start with. */
    private fun form(values: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        addProperty("token", "form")
        addProperty("version", 1)
        add("values", values.deepCopy().apply {
            if (!has("date")) addProperty("date", LocalDate.now().toString())
            if (!has("currency")) addProperty("currency", "TRY")
        })
        add("customers", JsonArray().apply { rows("api/v1/business/customers").forEach(::add) })
        add("representatives", JsonArray())
        add("products", JsonArray().apply { rows("api/v1/business/products").forEach { add(it.deepCopy().apply { add("vat", get("vatRate")) }) } })
        add("warehouses", JsonArray().apply { rows("api/v1/business/warehouses").forEach(::add) })
    }

    /** A saved form: a new quotation, or the next revision of the one revised, totalled from its lines. */
    private fun save(revised: JsonObject?, sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val values = sent.getAsJsonObject("values")
        val total = values.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty().fold(BigDecimal.ZERO) { sum, line ->
            val net = line.decimal("quantity") * line.decimal("unitPrice") * (BigDecimal(100) - line.decimal("discountRate")) / BigDecimal(100) - line.decimal("discountAmount")
            sum + net * (BigDecimal(100) + line.decimal("vatRate")) / BigDecimal(100)
        }.setScale(2, RoundingMode.HALF_UP)
        val record = revised ?: JsonObject().apply {
            val id = newId()
            addProperty("id", id)
            addProperty("number", "TKL-%05d".format(id))
            addProperty("revision", 0)
            add("attachments", JsonArray())
            rows(BASE).add(this)
        }
        rows("api/v1/business/customers").find { it.text("id") == values.text("customerId") }?.let { values.addProperty("customerName", it.text("name")) }
        values.addProperty("total", total.toPlainString())
        record.add("values", values)
        record.addProperty("revision", record.text("revision").toInt() + 1)
        record.addProperty("lockVersion", record.text("revision"))
        record.addProperty("customerName", values.text("customerName"))
        record.addProperty("date", values.text("date"))
        record.addProperty("total", total.toPlainString())
        record.addProperty("totalText", "%s %s".format(total.toPlainString().replace('.', ','), values.text("currency")))
        setStatus(record, if (revised == null) 1 else 5)
        return JsonObject().apply { addProperty("id", record.text("id")) }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
}
