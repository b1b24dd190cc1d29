/*
 * Stand-in server answers for the documents area (orders, deliveries, invoices, returns, purchase
 * invoices and returns, collections): a command stores the document beside the records the app
 * lists, numbered and totalled from the lines it sent; post/approve/issue, cancel and reopen move
 * its status; a list read by ?date= gives that day's documents. Everything is computed from what
 * the app sent and what is stored.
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
    private val dateKeys = listOf("orderDate", "documentDate", "deliveryDate", "invoiceDate", "returnDate", "collectionDate", "date")

    private val options = setOf(
        "sales-order-options", "sales-delivery-options", "sales-invoice-options", "sales-return-direct-options",
        "purchase-invoice-options", "purchase-return-options", "collection-options",
    )

    /** Whether path is a read or command of one of the document families kept here, or a form's options. */
    fun handles(path: String) = shareLink.matches(path) || (path.startsWith(BUSINESS) || path.startsWith(COMMANDS)) &&
        path.removePrefix(COMMANDS).removePrefix(BUSINESS).substringBefore('/').let { it in numbers || it in options || it == "purchase-return-sources" }

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        shareLink.matchEntire(path)?.let { match ->
            // A document's share link: the stored document's number in the message and a link to it.
            val (web, id) = match.destructured
            val family = mapOf("satis-faturalari" to "sales-invoices", "alis-faturalari" to "purchase-invoices", "tahsilatlar" to "collections").getValue(web)
            val document = rows(BUSINESS + family).find { it.text("id") == id } ?: return null
            return JsonObject().apply {
                addProperty("documentUrl", "https://belge.ornek.test/$web/$id")
                addProperty("documentMessage", "${document.text(numbers.getValue(family).first)} numaralı belgeniz")
                addProperty("expiresAt", LocalDate.now().plusDays(7).toString())
            }
        }
        val command = path.startsWith(COMMANDS)
        val parts = path.removePrefix(if (command) COMMANDS else BUSINESS).split('/')
        val family = parts[0]
        if (family in options) return options(rows)
        if (family == "purchase-return-sources") return JsonObject().apply { add("data", JsonArray().apply { rows(BUSINESS + "purchase-invoices").filter { !it.has("isReturn") || !it.get("isReturn").asBoolean }.forEach(::add) }) }
        if (family !in numbers) return null
        val stored = rows(BUSINESS + family)
        fun find(id: String) = stored.find { it.text("id") == id }
        return when {
            !command && method == "GET" && parts.size == 1 -> JsonObject().apply {
                val day = query["date"]?.takeIf { it.isNotBlank() }
                add("data", JsonArray().apply { stored.filter { day == null || date(it) == day }.forEach { add(it) } })
            }
            !command && method == "GET" && parts.size == 2 -> find(parts[1])?.let { JsonObject().apply { add("data", it) } }
            command && method == "POST" && (parts.size == 1 || parts == listOf(family, "direct")) -> {
                val (key, prefix) = numbers.getValue(family)
                val id = newId()
                write(JsonObject().apply {
                    addProperty("id", id)
                    addProperty(key, "$prefix-%05d".format(id))
                    addProperty("status", 1)
                    addProperty("isCancelled", false)
                }, body.asJsonObject, rows).also(stored::add)
            }
            command && method == "PUT" && parts.size >= 2 -> find(parts[1])?.let { write(it, body.asJsonObject, rows) }
            command && method == "POST" && parts.size == 3 -> find(parts[1])?.apply {
                when (parts[2]) {
                    "post", "approve", "issue" -> addProperty("status", 2)
                    "reopen" -> addProperty("status", 1)
                    "cancel" -> addProperty("isCancelled", true)
                    "delivery", "invoice" -> return convert(this, family, parts[2], rows, newId)
                    else -> return null
                }
            }
            else -> null
        }
    }

    /**
     * An order turned into a delivery or invoice (or a delivery into an invoice): a new draft of the
     * target family with the source's party and lines, and the source marked fulfilled or invoiced.
     */
    private fun convert(source: JsonObject, family: String, target: String, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val targetFamily = if (target == "delivery") "sales-deliveries" else "sales-invoices"
        val (key, prefix) = numbers.getValue(targetFamily)
        val id = newId()
        val sent = JsonObject().apply {
            listOf("customerId", "warehouseId", "currencyCode", "paymentMethod", "lines").forEach { name -> source.get(name)?.let { add(name, it.deepCopy()) } }
            addProperty("documentDate", LocalDate.now().toString())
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

    private fun date(row: JsonObject) = dateKeys.firstNotNullOfOrNull { row.text(it).takeIf(String::isNotBlank) }?.take(10)

    /** A form's choices: the stored customers, suppliers, products, warehouses and cash registers. */
    private fun options(rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        listOf("customers", "suppliers", "products", "warehouses").forEach { add(it, JsonArray().apply { rows(BUSINESS + it).forEach(::add) }) }
        val registers = JsonArray().apply { rows(BUSINESS + "cash-registers").forEach(::add) }
        add("cashRegisters", registers)
        add("registers", registers)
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
                    if (line.text("unitPrice").isBlank()) line.addProperty("unitPrice", product.text("salesPrice"))
                    if (line.text("vatRate").isBlank()) line.addProperty("vatRate", product.text("vatRate"))
                }
                val net = line.decimal("quantity") * line.decimal("unitPrice") * (BigDecimal(100) - line.decimal("discountRate")) / BigDecimal(100)
                val gross = net * (BigDecimal(100) + line.decimal("vatRate")) / BigDecimal(100)
                line.addProperty("lineTotal", gross.setScale(2, RoundingMode.HALF_UP).toPlainString())
                sum + gross
            }
            record.addProperty("grandTotal", total.setScale(2, RoundingMode.HALF_UP).toPlainString())
        } else if (record.has("amount")) {
            record.addProperty("sourceAmount", record.text("amount"))
        }
        return record
    }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
}
