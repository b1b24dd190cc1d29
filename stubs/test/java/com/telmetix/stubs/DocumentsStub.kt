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
    private val dateKeys = listOf("orderDate", "documentDate", "deliveryDate", "invoiceDate", "returnDate", "collectionDate", "date")

    /** Whether path is a read or command of one of the document families kept here. */
    fun handles(path: String) = (path.startsWith(BUSINESS) || path.startsWith(COMMANDS)) &&
        path.removePrefix(COMMANDS).removePrefix(BUSINESS).substringBefore('/') in numbers

    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val command = path.startsWith(COMMANDS)
        val parts = path.removePrefix(if (command) COMMANDS else BUSINESS).split('/')
        val family = parts[0]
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
                }, body.asJsonObject).also(stored::add)
            }
            command && method == "PUT" && parts.size >= 2 -> find(parts[1])?.let { write(it, body.asJsonObject) }
            command && method == "POST" && parts.size == 3 -> find(parts[1])?.apply {
                when (parts[2]) {
                    "post", "approve", "issue" -> addProperty("status", 2)
                    "reopen" -> addProperty("status", 1)
                    "cancel" -> addProperty("isCancelled", true)
                    else -> return null
                }
            }
            else -> null
        }
    }

    private fun date(row: JsonObject) = dateKeys.firstNotNullOfOrNull { row.text(it).takeIf(String::isNotBlank) }?.take(10)

    /** Copies what was sent onto the record and totals its lines (quantity × price, less discount, plus VAT). */
    private fun write(record: JsonObject, sent: JsonObject): JsonObject {
        sent.entrySet().forEach { (key, value) -> if (key != "id") record.add(key, value) }
        if (date(record) == null) record.addProperty("documentDate", LocalDate.now().toString())
        val lines = record.getAsJsonArray("lines")
        if (lines != null) {
            val total = lines.map { it.asJsonObject }.fold(BigDecimal.ZERO) { sum, line ->
                val net = line.decimal("quantity") * line.decimal("unitPrice") * (BigDecimal(100) - line.decimal("discountRate")) / BigDecimal(100)
                sum + net * (BigDecimal(100) + line.decimal("vatRate")) / BigDecimal(100)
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
