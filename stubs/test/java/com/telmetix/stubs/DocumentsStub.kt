/*
 * Stand-in server answers for the documents area (orders, deliveries, invoices, returns, purchase
 * invoices and returns, collections): a command stores the document beside the records the app
 * lists, numbered and totalled from the lines it sent; post/approve/issue, cancel and reopen move
 * its status (a cancelled document is not moved on); a list read by ?date= gives that day's
 * documents, a list's search those of its words, period and page. A document whose flag asks for a stock movement (the default) moves the stored stock
 * lines of its warehouse: purchases and sales returns in, sales and purchase returns out; an edit
 * moves the difference and a cancel moves them back. Everything is computed from what the app sent
 * and what is stored.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate

object DocumentsStub {
    private const val BUSINESS = "api/v1/business/"
    private const val COMMANDS = "api/v1/commands/"
    private val numbers = mapOf(
        "sales-orders" to ("orderNumber" to "SIP"), "sales-deliveries" to ("number" to "IRS"),
        "sales-invoices" to ("documentNumber" to "FAT"), "sales-returns" to ("returnNumber" to "IAD"),
        "purchase-invoices" to ("supplierInvoiceNumber" to "ALF"), "purchase-returns" to ("returnNumber" to "ALI"),
        "collections" to ("collectionNumber" to "THS"),
    )
    private val shareLink = Regex("(satis-faturalari|alis-faturalari|tahsilatlar)/(\\d+)/whatsapp-link")
    private val webFamilies = mapOf(
        "satis-siparisleri" to "sales-orders", "satis-irsaliyeleri" to "sales-deliveries", "satis-faturalari" to "sales-invoices",
        "satis-iadeleri" to "sales-returns", "alis-faturalari" to "purchase-invoices", "tahsilatlar" to "collections",
    )
    /** A document's print page (`satis-faturalari/{id}/yazdir` and its neighbours). */
    val printPage = Regex("(${webFamilies.keys.joinToString("|")})/(\\d+)/(yazdir|whatsapp-pdf)")
    private val sourceForm = Regex("api/v1/business/source-(invoices|deliveries)/(orders|deliveries)/(\\d+)(/confirm|/settlement|/loyalty)?")
    /** The families whose documents move stock, and the way: 1 into the warehouse, -1 out of it. */
    private val stockWays = mapOf("purchase-invoices" to 1, "sales-returns" to 1, "sales-invoices" to -1, "sales-deliveries" to -1, "purchase-returns" to -1)
    private val dateKeys = listOf("orderDate", "documentDate", "deliveryDate", "invoiceDate", "returnDate", "collectionDate", "date")

    private val options = setOf(
        "sales-order-options", "sales-delivery-options", "sales-invoice-options", "sales-return-direct-options",
        "purchase-invoice-options", "purchase-return-options", "collection-options",
    )

    /** Whether path is a read or command of one of the document families kept here, or a form's options. */
    fun handles(path: String) = shareLink.matches(path) || sourceForm.matches(path) || path.startsWith("api/v1/purchase-import/") || (path.startsWith(BUSINESS) || path.startsWith(COMMANDS)) &&
        path.removePrefix(COMMANDS).removePrefix(BUSINESS).substringBefore('/').let { it in numbers || it in options || it == "purchase-return-sources" || it == "sales-return-options" }

    /** Whether path moves a cancelled document on (post, approve, issue, reopen or convert it), which the server refuses. */
    fun refused(method: String, path: String, rows: (String) -> MutableList<JsonObject>): Boolean {
        val parts = path.removePrefix(COMMANDS).split('/')
        return method == "POST" && path.startsWith(COMMANDS) && parts.size == 3 && parts[0] in numbers &&
            parts[2] in setOf("post", "approve", "issue", "reopen", "delivery", "invoice") &&
            rows(BUSINESS + parts[0]).any { it.text("id") == parts[1] && it.text("isCancelled") == "true" }
    }

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        shareLink.matchEntire(path)?.let { match ->
            // A document's share link: the stored document's number in the message and a link to it.
            val (web, id) = match.destructured
            val family = webFamilies.getValue(web)
            val document = rows(BUSINESS + family).find { it.text("id") == id } ?: return null
            return JsonObject().apply {
                addProperty("documentUrl", "https://belge.ornek.test/$web/$id")
                addProperty("documentMessage", "${document.text(numbers.getValue(family).first)} numaralı belgeniz")
                addProperty("expiresAt", LocalDate.now().plusDays(7).toString())
            }
        }
        sourceForm.matchEntire(path)?.let { match ->
            val (made, from, id, action) = match.destructured
            val family = if (from == "orders") "sales-orders" else "sales-deliveries"
            return sourceDocument(rows(BUSINESS + family).find { it.text("id") == id } ?: return null, family, made == "deliveries", action, body, rows, newId)
        }
        if (path.startsWith("api/v1/purchase-import/")) return purchaseImport(path.substringAfterLast('/'), query, body, rows)
        val command = path.startsWith(COMMANDS)
        val parts = path.removePrefix(if (command) COMMANDS else BUSINESS).split('/')
        // A purchase invoice command marked isReturn is a purchase return, kept where the returns are listed.
        val family = if (command && method == "POST" && parts == listOf("purchase-invoices") && body.isJsonObject && body.asJsonObject.text("isReturn") == "true") "purchase-returns" else parts[0]
        if (family in options) return options(rows)
        if (family == "sales-return-options") return returnOptions(query["sourceInvoiceId"], query["customerId"], rows)
        if (command && family == "sales-returns" && method == "POST" && parts.size == 1) fromInvoice(body.asJsonObject, rows)
        if (family == "purchase-return-sources") return JsonObject().apply { add("data", JsonArray().apply { rows(BUSINESS + "purchase-invoices").filter { !it.has("isReturn") || !it.get("isReturn").asBoolean }.forEach(::add) }) }
        if (family !in numbers) return null
        val stored = rows(BUSINESS + family)
        // The app reads, edits and cancels a purchase return through the purchase invoice paths (`purchase-invoices/{id}`).
        fun find(id: String) = stored.find { it.text("id") == id } ?: rows(BUSINESS + "purchase-returns").takeIf { family == "purchase-invoices" }?.find { it.text("id") == id }
        // A collection is read with its amount where the app reads it (sourceAmount), the seeded ones too.
        if (!command && family == "collections") stored.forEach { write(it, JsonObject(), rows) }
        if (command && family == "sales-invoices" && parts.getOrNull(2) == "customer-assets") return customerAssets(method, find(parts[1]) ?: return null, body, rows, newId)
        return when {
            !command && method == "GET" && parts.size == 1 -> JsonObject().apply {
                val day = query["date"]?.takeIf { it.isNotBlank() }
                add("data", JsonArray().apply { stored.filter { day == null || date(it) == day }.forEach { add(it) } })
            }
            !command && method == "GET" && parts == listOf(family, "search") -> search(stored, numbers.getValue(family).first, query)
            !command && method == "GET" && parts.size == 2 -> find(parts[1])?.let { document ->
                // An order offers the stored optional campaigns (`order-campaigns`) to choose from.
                if (family == "sales-orders") document.add("campaignOptions", JsonArray().apply { rows(BUSINESS + "order-campaigns").forEach(::add) })
                JsonObject().apply { add("data", document) }
            }
            command && method == "PUT" && parts.getOrNull(2) == "campaigns" -> find(parts[1])?.let { order -> applyCampaigns(order, body.asJsonObject, rows) }
            command && method == "POST" && (parts.size == 1 || parts == listOf(family, "direct")) -> {
                val (key, prefix) = numbers.getValue(family)
                val id = newId()
                write(JsonObject().apply {
                    addProperty("id", id)
                    addProperty(key, "$prefix-%05d".format(id))
                    addProperty("status", 1)
                    addProperty("isCancelled", false)
                    if (family in stockWays) addProperty("createsStockMovement", true)
                }, body.asJsonObject, rows).also(stored::add).also { moveStock(it, family, 1, rows) }
            }
            command && method == "PUT" && parts.size >= 2 -> find(parts[1])?.let {
                moveStock(it, family, -1, rows)
                write(it, body.asJsonObject, rows).also { document -> moveStock(document, family, 1, rows) }
            }
            command && method == "POST" && parts.size == 3 -> find(parts[1])?.apply {
                when (parts[2]) {
                    "post", "approve", "issue" -> addProperty("status", 2)
                    "reopen" -> addProperty("status", 1)
                    "cancel" -> { moveStock(this, family, -1, rows); addProperty("isCancelled", true) }
                    "delivery", "invoice" -> return convert(this, family, parts[2], rows, newId)
                    else -> return null
                }
            }
            else -> null
        }
    }

    /**
     * A quotation converted into an order, delivery note or invoice (target 1, 2 or 3): a new draft of
     * that family with the quotation's customer and lines and what the conversion form sent; answers its path.
     */
    fun fromQuotation(quotation: JsonObject, sent: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject? {
        val (web, family) = listOf("satis-siparisleri", "satis-irsaliyeleri", "satis-faturalari").getOrNull(sent.text("target").toIntOrNull()?.minus(1) ?: -1)
            ?.let { it to webFamilies.getValue(it) } ?: return null
        val values = quotation.getAsJsonObject("values") ?: JsonObject()
        val (key, prefix) = numbers.getValue(family)
        val id = newId()
        write(JsonObject().apply {
            addProperty("id", id)
            addProperty(key, "$prefix-%05d".format(id))
            addProperty("status", 1)
            addProperty("isCancelled", false)
        }, JsonObject().apply {
            listOf("customerId", "currency", "lines").forEach { name -> values.get(name)?.let { add(name, it.deepCopy()) } }
            listOf("warehouseId", "paymentMethod").forEach { name -> sent.get(name)?.let { add(name, it) } }
            addProperty("documentDate", sent.text("date").ifBlank { LocalDate.now().toString() })
        }, rows).also(rows(BUSINESS + family)::add)
        return JsonObject().apply { addProperty("url", "/$web/$id") }
    }

    /** The stored document's print sheet: its number, party, lines and total, on the paper asked for (A4 unless told). */
    fun printSheet(path: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): String? {
        val match = printPage.matchEntire(path) ?: return null
        val family = webFamilies.getValue(match.groupValues[1])
        val document = rows(BUSINESS + family).find { it.text("id") == match.groupValues[2] } ?: return null
        val lines = document.getAsJsonArray("lines")?.joinToString("") { line ->
            line.asJsonObject.let { "<tr><td>${it.text("productName")}</td><td>${it.text("quantity")}</td><td>${it.text("lineTotal")}</td></tr>" }
        }.orEmpty()
        val party = document.text("customerName").ifBlank { document.text("supplierName") }
        val total = document.text("grandTotal").ifBlank { document.text("amount") }
        return "<html><body><main data-print-sheet data-paper-mode=\"${query["paper"] ?: "a4"}\" data-paper-width-mm=\"80\">" +
            "<h1>${document.text(numbers.getValue(family).first)}</h1><p>$party</p><table>$lines</table><p>Toplam: $total</p></main></body></html>"
    }

    /**
     * An order turned into a delivery or invoice (or a delivery into an invoice): a new draft of the
     * target family with the source's party and lines, and the source marked fulfilled or invoiced.
     */
    private fun convert(source: JsonObject, family: String, target: String, rows: (String) -> MutableList<JsonObject>, newId: () -> Long, lines: JsonElement? = null): JsonObject {
        val targetFamily = if (target == "delivery") "sales-deliveries" else "sales-invoices"
        val (key, prefix) = numbers.getValue(targetFamily)
        val id = newId()
        val sent = JsonObject().apply {
            listOf("customerId", "warehouseId", "currencyCode", "paymentMethod", "lines").forEach { name -> source.get(name)?.let { add(name, it.deepCopy()) } }
            addProperty("documentDate", LocalDate.now().toString())
            lines?.let { add("lines", it.deepCopy()) }
        }
        val created = write(JsonObject().apply {
            addProperty("id", id)
            addProperty(key, "$prefix-%05d".format(id))
            addProperty("status", 1)
            addProperty("isCancelled", false)
        }, sent, rows).also(rows(BUSINESS + targetFamily)::add)
        source.addProperty("status", if (family == "sales-deliveries") 3 else if (target == "delivery") 4 else 5)
        return created
    }

    /**
     * The source-document form of an order or delivery: its lines to take over (quantity editable),
     * the settlement preview totalled from the lines sent, and the confirm that makes the delivery
     * or invoice from them.
     */
    private fun sourceDocument(source: JsonObject, family: String, delivery: Boolean, action: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject? {
        val target = if (delivery) "delivery" else "invoice"
        return when (action) {
            "/confirm" -> convert(source, family, target, rows, newId, body.asJsonObject.get("lines"))
            "/loyalty" -> JsonObject().apply { add("rows", JsonArray()) }
            "/settlement" -> JsonObject().apply {
                val total = write(JsonObject(), JsonObject().apply { add("lines", body.asJsonObject.get("lines").deepCopy()) }, rows).text("grandTotal")
                add("fields", JsonArray().apply { add(JsonObject().apply { addProperty("label", "Fatura toplamı"); addProperty("value", total) }) })
                add("rows", body.asJsonObject.getAsJsonArray("settlementParts") ?: JsonArray())
            }
            else -> JsonObject().apply {
                addProperty("token", "source")
                add("sources", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("title", source.text(numbers.getValue(family).first))
                        add("fields", JsonArray().apply {
                            listOf("Müşteri" to "customerName", "Tutar" to "grandTotal").forEach { (label, key) ->
                                add(JsonObject().apply { addProperty("label", label); addProperty("value", source.text(key)) })
                            }
                        })
                    })
                })
                add("fields", JsonArray().apply {
                    add(JsonObject().apply { addProperty("name", "productName"); addProperty("label", "Ürün") })
                    add(JsonObject().apply { addProperty("name", "quantity"); addProperty("label", "Miktar"); addProperty("editable", true) })
                })
                add("actions", JsonArray().apply {
                    if (!delivery) add(JsonObject().apply { addProperty("action", "/settlement"); addProperty("label", "Tahsilat özeti") })
                    add(JsonObject().apply { addProperty("action", "/confirm"); addProperty("label", "Kesinleştir") })
                })
                add("input", JsonObject().apply { add("lines", source.getAsJsonArray("lines")?.deepCopy() ?: JsonArray()) })
            }
        }
    }

    /** The lines of an issued invoice, numbered by position, with what earlier returns took back. */
    private fun invoiceLines(invoice: JsonObject, rows: (String) -> MutableList<JsonObject>) =
        invoice.getAsJsonArray("lines")?.mapIndexed { index, element ->
            val line = element.asJsonObject
            val returned = rows(BUSINESS + "sales-returns").filter { it.text("sourceInvoiceId") == invoice.text("id") && !(it.get("isCancelled")?.asBoolean ?: false) }
                .flatMap { it.getAsJsonArray("lines")?.map { l -> l.asJsonObject } ?: emptyList() }
                .filter { it.text("sourceLineId") == "${index + 1}" }.fold(BigDecimal.ZERO) { sum, l -> sum + l.decimal("quantity") }
            val product = rows(BUSINESS + "products").find { it.text("id") == line.text("productId") }
            JsonObject().apply {
                addProperty("sourceLineId", index + 1)
                addProperty("productId", line.text("productId"))
                addProperty("productName", line.text("productName"))
                addProperty("productCode", product?.text("code").orEmpty())
                addProperty("unitPrice", line.text("unitPrice"))
                addProperty("vatRate", line.text("vatRate"))
                addProperty("soldQuantity", line.text("quantity"))
                addProperty("returnedQuantity", returned.toPlainString())
                addProperty("returnableQuantity", (line.decimal("quantity") - returned).toPlainString())
            }
        }.orEmpty()

    /** A return's choices: the customer's issued invoices, the warehouses, and the chosen invoice's returnable lines. */
    private fun returnOptions(sourceInvoiceId: String?, customerId: String?, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val invoices = rows(BUSINESS + "sales-invoices").filter { it.text("status") == "2" && !(it.get("isCancelled")?.asBoolean ?: false) && (customerId == null || it.text("customerId") == customerId) }
        add("invoices", JsonArray().apply { invoices.forEach { add(it.deepCopy().apply { addProperty("number", text("documentNumber")) }) } })
        add("warehouses", JsonArray().apply { rows(BUSINESS + "warehouses").forEach(::add) })
        add("lines", JsonArray().apply { invoices.find { it.text("id") == sourceInvoiceId }?.let { invoiceLines(it, rows).forEach(::add) } })
    }

    /** A return made from an invoice takes the invoice's customer and each line's product and price. */
    private fun fromInvoice(sent: JsonObject, rows: (String) -> MutableList<JsonObject>) {
        val invoice = rows(BUSINESS + "sales-invoices").find { it.text("id") == sent.text("sourceInvoiceId") } ?: return
        val source = invoiceLines(invoice, rows)
        sent.addProperty("customerId", invoice.text("customerId"))
        sent.getAsJsonArray("lines")?.forEach { element ->
            val line = element.asJsonObject
            source.find { it.text("sourceLineId") == line.text("sourceLineId") }?.let { from -> listOf("productId", "unitPrice", "vatRate").forEach { line.addProperty(it, from.text(it)) } }
        }
    }

    /**
     * Reading a purchase photo: the stand-in reads no text from images, so a photo gives no rows; a
     * typed code is matched against the stored products' codes and barcodes.
     */
    private fun purchaseImport(action: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>): JsonObject? = when (action) {
        "recognize" -> JsonObject().apply { add("suggestions", JsonArray()); add("warnings", JsonArray()) }
        "match" -> JsonObject().apply {
            val code = body.asJsonObject.text("code").trim()
            val found = rows(BUSINESS + "products").filter { code.isNotEmpty() && (it.text("code").equals(code, true) || it.text("barcode") == code) }
            found.singleOrNull()?.let { addProperty("productId", it.text("id")) }
            add("candidateIds", JsonArray().apply { found.forEach { add(it.get("id")) } })
        }
        "unit-price" -> JsonObject().apply { addProperty("unitPrice", rows(BUSINESS + "products").find { it.text("id") == query["productId"] }?.text("salesPrice").orEmpty()) }
        else -> null
    }

    /**
     * An invoice's lines whose product is a service product (`serviceAsset`) and that are not yet the
     * customer's assets; the ids sent (line positions) become assets of the invoice's customer.
     */
    private fun customerAssets(method: String, invoice: JsonObject, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement {
        val assets = rows("api/v1/service/assets")
        val lines = invoice.getAsJsonArray("lines")?.mapIndexed { index, line -> (index + 1L) to line.asJsonObject }.orEmpty()
            .filter { (position, line) -> rows(BUSINESS + "products").any { it.text("id") == line.text("productId") && it.text("serviceAsset") == "true" } &&
                assets.none { it.text("invoiceId") == invoice.text("id") && it.text("invoiceLine") == "$position" } }
        if (method == "GET") return JsonArray().apply { lines.forEach { (position, line) -> add(JsonObject().apply { addProperty("id", position); addProperty("productName", line.text("productName")) }) } }
        val chosen = body.asJsonArray.map { it.asString }
        lines.filter { (position, _) -> "$position" in chosen }.forEach { (position, line) ->
            assets.add(JsonObject().apply {
                addProperty("id", newId()); addProperty("customerId", invoice.text("customerId")); addProperty("productId", line.text("productId"))
                addProperty("name", line.text("productName")); addProperty("invoiceId", invoice.text("id")); addProperty("invoiceLine", position)
            })
        }
        return JsonObject().apply { addProperty("assigned", chosen.size) }
    }

    /**
     * A list's search (`{family}/search`): the documents holding every word of q in their number, party or
     * total, dated in the period (today, week from Monday, month, year; up to today) or from/to, one page of pageSize.
     */
    private fun search(stored: List<JsonObject>, numberKey: String, query: Map<String, String?>) = JsonObject().apply {
        val today = LocalDate.now()
        val start = when (query["period"]?.lowercase()) {
            "today" -> today
            "week" -> today.with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY))
            "month" -> today.withDayOfMonth(1)
            "year" -> today.withDayOfYear(1)
            else -> null
        }
        val from = query["from"]?.takeIf { it.isNotBlank() } ?: start?.toString()
        val to = query["to"]?.takeIf { it.isNotBlank() } ?: start?.let { today.toString() }
        val locale = java.util.Locale.forLanguageTag("tr")
        val words = query["q"].orEmpty().lowercase(locale).split(' ').filter { it.isNotBlank() }
        val found = stored.filter { row ->
            val day = date(row).orEmpty()
            val text = listOf(row.text(numberKey), row.text("customerName"), row.text("supplierName"), row.text("grandTotal")).joinToString(" ").lowercase(locale)
            (from == null || day >= from) && (to == null || day <= to) && words.all { it in text }
        }
        val size = query["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        add("items", JsonArray().apply { found.drop((page - 1) * size).take(size).forEach(::add) })
        addProperty("page", page)
        addProperty("pageCount", maxOf(1, (found.size + size - 1) / size))
        addProperty("totalCount", found.size)
    }

    /** A line's amount before VAT: quantity × price, less its discount. */
    internal fun net(line: JsonObject) = (line.decimal("quantity") * line.decimal("unitPrice") * (BigDecimal(100) - line.decimal("discountRate"))).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)

    internal fun date(row: JsonObject) = dateKeys.firstNotNullOfOrNull { row.text(it).takeIf(String::isNotBlank) }?.take(10)

    /** A form's choices: the stored customers, suppliers, products, warehouses and cash registers. */
    private fun options(rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        listOf("customers", "suppliers", "products", "warehouses").forEach { add(it, JsonArray().apply { rows(BUSINESS + it).forEach(::add) }) }
        val registers = JsonArray().apply { rows(BUSINESS + "cash-registers").forEach(::add) }
        add("cashRegisters", registers)
        add("registers", registers)
        // The stand-in's company allows an invoice to be settled in several payment shares.
        addProperty("canUseSplitSettlement", true)
    }

    /**
     * Copies what was sent onto the record, names its party and products from the stored ones, and
     * totals its lines (quantity × price, less discount, plus VAT); a line sent without a price takes
     * the product's sales price, as the server's automatic price does.
     */
    private fun write(record: JsonObject, sent: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject {
        // A number left blank keeps the one the record was given.
        val numberKey = numbers.values.map { it.first }.toSet()
        sent.entrySet().forEach { (key, value) -> if (key != "id" && !(key in numberKey && (value.isJsonNull || value.asString.isBlank()))) record.add(key, value) }
        if (date(record) == null) record.addProperty("documentDate", LocalDate.now().toString())
        listOf("customer", "supplier").forEach { party ->
            rows(BUSINESS + party + "s").find { it.text("id") == record.text(party + "Id") }?.let { record.addProperty(party + "Name", it.text("name")) }
        }
        val lines = record.getAsJsonArray("lines")
        if (lines != null) {
            val total = lines.map { it.asJsonObject }.fold(BigDecimal.ZERO) { sum, line ->
                rows(BUSINESS + "products").find { it.text("id") == line.text("productId") }?.let { product ->
                    line.addProperty("productName", product.text("name"))
                    // An order's or invoice's line names its typed price and discount as manual ones.
                    if (line.text("unitPrice").isBlank()) line.addProperty("unitPrice", line.text("manualUnitPrice").ifBlank { product.text("salesPrice") })
                    if (line.text("discountRate").isBlank()) line.addProperty("discountRate", line.text("manualDiscountRate"))
                    if (line.text("vatRate").isBlank()) line.addProperty("vatRate", product.text("vatRate"))
                }
                val net = net(line)
                val gross = (net * (BigDecimal(100) + line.decimal("vatRate"))).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
                line.addProperty("lineTotal", gross.setScale(2, RoundingMode.HALF_UP).toPlainString())
                sum + gross
            }
            record.addProperty("grandTotal", total.setScale(2, RoundingMode.HALF_UP).toPlainString())
        } else if (record.has("amount")) {
            record.addProperty("sourceAmount", record.text("amount"))
        }
        return record
    }

    /**
     * Moves the stored stock lines of each line's warehouse (the document's when the line names none) by
     * the line's quantity, the family's way times direction (-1 takes a movement back); a document not
     * asking for a stock movement, or cancelled, moves none.
     */
    private fun moveStock(document: JsonObject, family: String, direction: Int, rows: (String) -> MutableList<JsonObject>) {
        val way = (if (document.text("isReturn") == "true") -1 else stockWays[family] ?: return) * direction
        if (document.text("createsStockMovement") != "true" || document.text("isCancelled") == "true") return
        document.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty().forEach { line ->
            val warehouse = line.text("warehouseId").ifBlank { document.text("warehouseId") }
            if (warehouse.isBlank() || line.text("productId").isBlank()) return@forEach
            val stock = PartiesCatalogStubs.line(rows, warehouse, line.text("productId"), line.text("stockCondition").ifBlank { "1" })
            stock.addProperty("quantity", (stock.decimal("quantity") + line.decimal("quantity") * BigDecimal(way)).toPlainString())
        }
    }

    /** The campaigns chosen for an order are recorded, and their discount rates come off its total. */
    private fun applyCampaigns(order: JsonObject, sent: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject {
        val chosen = sent.getAsJsonArray("revisionIds")?.map { it.asString }.orEmpty()
        order.add("selectedCampaignRevisionIds", JsonArray().apply { chosen.forEach { add(it.toLong()) } })
        val rate = rows(BUSINESS + "order-campaigns").filter { it.text("revisionId") in chosen }.fold(BigDecimal.ZERO) { sum, campaign -> sum + campaign.decimal("discountRate") }
        write(order, JsonObject(), rows)
        order.addProperty("grandTotal", (order.decimal("grandTotal") * (BigDecimal(100) - rate) / BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString())
        return order
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
}
