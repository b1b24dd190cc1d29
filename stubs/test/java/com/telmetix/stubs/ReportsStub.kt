/*
 * Part of the server stand-in (see StubServer): the rows of the sales, stock, aging, profitability, product
 * purchase/sales and payment control reports, computed from the stored records the app writes and reads
 * elsewhere: the sales and purchase invoices and their lines (not cancelled), the sales returns, the stock lines
 * and the customers' balances (each named with the rep of the sales route holding it). A unit's cost is the unit
 * price of the product's latest purchase invoice line.
 * Each report is answered as a spec (its rows, the row field its date lies in, the row field each total sums),
 * which StubServer's report filters by the period, search and filters sent.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

internal object ReportsStub {
    private const val BUSINESS = "api/v1/business/"
    /** The document form's payment methods; an invoice on account, cheque or bill (3-5) leaves its total owed. */
    private val payments = mapOf("1" to "Nakit", "2" to "Kredi kartı", "3" to "Açık hesap", "4" to "Çek", "5" to "Senet")
    internal fun owed(invoice: JsonObject) = invoice.text("paymentMethod") in setOf("3", "4", "5")

    /** The report's spec computed from the stored records, or null for a report not computed here. */
    fun spec(key: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): JsonObject? {
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty().ifEmpty { "9999" }
        val (date, totals, found) = when (key) {
            "sales" -> Triple("documentDate", listOf("totalSalesTry" to "lineTotalTry", "totalProfitTry" to "linePreferredCurrencyProfitInBase"), sales(rows))
            "stock" -> Triple("", listOf("totalQuantity" to "quantity", "totalValueTry" to "valueTry"), stock(rows))
            "aging" -> Triple("", listOf("total" to "balanceTry"), aging(query["asOf"].orEmpty().ifEmpty { "9999" }, rows))
            "profitability" -> Triple("", listOf("salesTry", "costTry", "profitTry").map { it to it }, profitability(from, to, rows))
            "product-purchase-sales" -> Triple("", listOf("totalPurchasedQuantity" to "purchasedQuantity",
                "totalSoldQuantity" to "soldQuantity", "totalReturnedQuantity" to "returnedQuantity", "totalNetSoldQuantity" to "netSoldQuantity"), flow(rows))
            "payment-control" -> Triple("documentDate", listOf("totalDebtTry" to "debtTry"), debts(rows))
            else -> return null
        }
        return JsonObject().apply {
            addProperty("date", date)
            add("totals", JsonObject().apply { totals.forEach { (total, field) -> addProperty(total, field) } })
            add("rows", JsonArray().apply { found.forEach(::add) })
        }
    }

    /** One row per line of the sales invoices: its invoice, customer, warehouse, product, net amount, cost and profit. */
    private fun sales(rows: (String) -> MutableList<JsonObject>) = lines("sales-invoices", rows).map { (invoice, line) ->
        val net = DocumentsStub.net(line)
        val cost = line.decimal("quantity") * cost(line.text("productId"), rows)
        JsonObject().apply {
            addProperty("documentNumber", invoice.text("documentNumber"))
            addProperty("documentDate", DocumentsStub.date(invoice))
            addProperty("responsibleCode", rows(BUSINESS + "customers").find { it.text("id") == invoice.text("customerId") }?.text("code").orEmpty())
            addProperty("accountId", invoice.text("customerId").toLongOrNull())
            addProperty("paymentTypeName", payments[invoice.text("paymentMethod")].orEmpty())
            addProperty("warehouseName", name("warehouses", line.text("warehouseId").ifBlank { invoice.text("warehouseId") }, rows))
            addProperty("stockName", line.text("productName"))
            addProperty("transactionTypeLabel", "Satış")
            addProperty("quantity", quantity(line.decimal("quantity")))
            addProperty("lineTotalTry", amount(net))
            addProperty("linePreferredCurrencyProfitInBase", amount(net - cost))
            addProperty("lineCostInBase", amount(cost))
        }
    }

    /** Each warehouse with the quantity of its stock lines and their value at cost. */
    private fun stock(rows: (String) -> MutableList<JsonObject>) = rows(BUSINESS + "warehouses").map { warehouse ->
        val lines = rows(BUSINESS + "stock-lines").filter { it.text("warehouseId") == warehouse.text("id") }
        JsonObject().apply {
            addProperty("warehouseId", warehouse.text("id"))
            addProperty("warehouseName", warehouse.text("name"))
            addProperty("quantity", quantity(lines.fold(BigDecimal.ZERO) { sum, line -> sum + line.decimal("quantity") }))
            addProperty("valueTry", amount(lines.fold(BigDecimal.ZERO) { sum, line -> sum + line.decimal("quantity") * cost(line.text("productId"), rows) }))
        }
    }

    /** The customers with an open balance on asOf (their postings up to that day), each with the rep of the first sales route holding it. */
    private fun aging(asOf: String, rows: (String) -> MutableList<JsonObject>) = rows(BUSINESS + "customers").mapNotNull { customer ->
        val balance = PartiesCatalogStubs.balance("customer", customer.text("id"), rows, asOf)
        val route = rows(BUSINESS + "sales-field/routes").find { route -> route.getAsJsonArray("plans")?.any { it.asJsonObject.text("customerId") == customer.text("id") } == true }
        if (balance.signum() == 0) null else JsonObject().apply {
            addProperty("customerId", customer.text("id").toLongOrNull())
            addProperty("customerName", customer.text("name"))
            addProperty("representativeName", rows(BUSINESS + "sales-field/personnel").find { it.text("value") == route?.text("personnelId") }?.text("text").orEmpty())
            addProperty("balanceTry", amount(balance))
        }
    }

    /** Each product sold between from and to with its sales, cost and profit. */
    private fun profitability(from: String, to: String, rows: (String) -> MutableList<JsonObject>) =
        sales(rows).filter { it.text("documentDate") in from..to }.groupBy { it.text("stockName") }.map { (product, sold) ->
            fun sum(field: String) = amount(sold.fold(BigDecimal.ZERO) { total, row -> total + row.decimal(field) })
            JsonObject().apply {
                addProperty("productName", product)
                addProperty("salesTry", sum("lineTotalTry"))
                addProperty("costTry", sum("lineCostInBase"))
                addProperty("profitTry", sum("linePreferredCurrencyProfitInBase"))
            }
        }

    /** Each product bought, sold or returned: its purchased, sold, returned and net sold quantities. */
    private fun flow(rows: (String) -> MutableList<JsonObject>): List<JsonObject> {
        fun moved(family: String) = lines(family, rows).groupBy({ it.second.text("productId") }, { it.second.decimal("quantity") })
            .mapValues { (_, quantities) -> quantities.fold(BigDecimal.ZERO, BigDecimal::add) }
        val (purchased, sold, returned) = listOf("purchase-invoices", "sales-invoices", "sales-returns").map(::moved)
        return rows(BUSINESS + "products").filter { it.text("id") in purchased.keys + sold.keys + returned.keys }.map { product ->
            val id = product.text("id")
            JsonObject().apply {
                addProperty("productId", id.toLongOrNull())
                addProperty("productName", product.text("name"))
                addProperty("purchasedQuantity", quantity(purchased[id] ?: BigDecimal.ZERO))
                addProperty("soldQuantity", quantity(sold[id] ?: BigDecimal.ZERO))
                addProperty("returnedQuantity", quantity(returned[id] ?: BigDecimal.ZERO))
                addProperty("netSoldQuantity", quantity((sold[id] ?: BigDecimal.ZERO) - (returned[id] ?: BigDecimal.ZERO)))
            }
        }
    }

    /** The sales invoices left owed (on account, cheque or bill): their customer, day, number, method and total. */
    private fun debts(rows: (String) -> MutableList<JsonObject>) =
        rows(BUSINESS + "sales-invoices").filter { it.text("isCancelled") != "true" && owed(it) }.map { invoice ->
            JsonObject().apply {
                addProperty("customerId", invoice.text("customerId").toLongOrNull())
                addProperty("customerName", invoice.text("customerName"))
                addProperty("documentDate", DocumentsStub.date(invoice))
                addProperty("documentNo", invoice.text("documentNumber"))
                addProperty("paymentTypeName", payments.getValue(invoice.text("paymentMethod")))
                addProperty("debtTry", invoice.text("grandTotal"))
            }
        }

    /** The lines of the family's documents that are not cancelled, each with its document. */
    private fun lines(family: String, rows: (String) -> MutableList<JsonObject>) = rows(BUSINESS + family).filter { it.text("isCancelled") != "true" }
        .flatMap { document -> document.getAsJsonArray("lines")?.map { document to it.asJsonObject }.orEmpty() }

    /** The unit price of the product's latest purchase invoice line (none bought: zero). */
    private fun cost(productId: String, rows: (String) -> MutableList<JsonObject>) =
        lines("purchase-invoices", rows).filter { it.second.text("productId") == productId }.maxByOrNull { DocumentsStub.date(it.first).orEmpty() }?.second?.decimal("unitPrice") ?: BigDecimal.ZERO

    private fun name(kind: String, id: String, rows: (String) -> MutableList<JsonObject>) = rows(BUSINESS + kind).find { it.text("id") == id }?.text("name").orEmpty()
    private fun amount(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun quantity(value: BigDecimal) = value.stripTrailingZeros().toPlainString()
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
}
