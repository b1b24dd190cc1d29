/*
 * The server stand-in's cashier (point of sale) answers, computed from the seeded products,
 * customers, warehouses and registers under api/v1/cashier/ and from what the app sends: options
 * and the offline package, product and customer look-ups, prices (net price rounded, VAT added per
 * line), sales kept under their Idempotency-Key with stock taken off, history, receipts,
 * commercial reservations, sales priced with their campaigns as quoted, cancellation, correction (priced first, saved
 * while the shown total holds), return drafts within the sold quantities (status 1), posted (2) and refunded in cash, and
 * the day's closing (expected cash from the day's cash sales less cash refunds; a sent count waits for review, status 1).
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Dispatches each cashier request by its exact path or by its segments and returns a status with a
 * JSON body, with 404 for anything unmatched. State is the row lists from rows, changed in place.
 * Each sale holds its basket, its quoted lines, its return drafts and their refunds, and saving a
 * sale lowers product stock. Sales and corrections are priced by quote at call time. Receipts and
 * return totals reuse the quoted lines stored on the sale. String row versions gate cancellation,
 * correction and posting.
 */
object CashierStub {
    private const val BASE = "api/v1/cashier/"

    /** The status code and body for a cashier path. */
    fun answer(
        method: String, path: String, query: Map<String, String?>, body: JsonElement, key: String?,
        rows: (String) -> MutableList<JsonObject>, newId: () -> Long,
    ): Pair<Int, JsonElement> {
        val parts = path.removePrefix(BASE).split('/')
        val products = rows(BASE + "products")
        val sales = rows(BASE + "sales")
        fun sale(id: String) = sales.find { it.text("id") == id }
        return when {
            path == BASE + "options" -> 200 to options(rows)
            path == BASE + "offline-data" -> 200 to JsonObject().apply {
                add("options", options(rows))
                add("customers", array(rows(BASE + "customers")))
                add("products", array(products))
                addProperty("expiresAtUtc", OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).toString())
            }
            path == BASE + "offline-prices" -> 200 to JsonObject().apply {
                add("changed", JsonArray().apply {
                    products.forEach { product ->
                        add(JsonObject().apply {
                            addProperty("productId", product.text("id").toLong())
                            addProperty("unitPrice", product.text("price"))
                            addProperty("vatRate", product.text("vatRate"))
                            addProperty("revision", product.text("price"))
                            addProperty("validTo", today().plusDays(1).toString())
                            addProperty("token", "price-${product.text("id")}-${product.text("price")}")
                        })
                    }
                })
                add("quantities", JsonArray().apply {
                    products.forEach { add(JsonObject().apply { addProperty("productId", it.text("id").toLong()); addProperty("saleableQuantity", it.text("stock")) }) }
                })
                add("removed", JsonArray())
            }
            path == BASE + "products/by-barcode" -> 200 to found(products.filter {
                it.text("barcode").equals(query["barcode"]?.trim(), true) || it.text("code").equals(query["barcode"]?.trim(), true)
            })
            path == BASE + "products/search" -> 200 to found(products.filter { product ->
                listOf("name", "code", "barcode").any { product.text(it).contains(query["search"].orEmpty().trim(), true) }
            })
            path == BASE + "customers" && method == "GET" -> 200 to JsonObject().apply {
                val matching = rows(BASE + "customers").filter { customer ->
                    listOf("name", "code", "phone").any { customer.text(it).contains(query["search"].orEmpty().trim(), true) }
                }.drop(query["offset"]?.toIntOrNull() ?: 0)
                add("customers", array(matching.take(20)))
                addProperty("hasMore", matching.size > 20)
            }
            path == BASE + "customers" -> {
                val request = body.asJsonObject
                if (request.text("phone").filter { it.isDigit() }.length < 10) return 400 to message("Geçerli bir telefon numarası girin.")
                val created = JsonObject().apply {
                    val id = newId()
                    addProperty("id", id)
                    addProperty("name", request.text("name").ifBlank { "${request.text("firstName")} ${request.text("lastName")}".trim() })
                    addProperty("code", "M-$id")
                    addProperty("phone", request.text("phone"))
                    addProperty("paymentMode", 1)
                }
                rows(BASE + "customers").add(created)
                200 to created
            }
            path == BASE + "quote" -> 200 to quote(body.asJsonObject, products, rows(BASE + "campaigns"))
            path == BASE + "commercial-reservations" && method == "POST" -> {
                val holds = rows(BASE + "reservations")
                if (holds.none { it.text("key") == key }) holds.add(JsonObject().apply { addProperty("key", key); add("basket", body) })
                200 to JsonObject().apply {
                    addProperty("workDate", today().toString())
                    addProperty("expiresAtUtc", OffsetDateTime.now(ZoneOffset.UTC).plusHours(4).toString())
                }
            }
            parts.size == 2 && parts[0] == "commercial-reservations" && method == "DELETE" ->
                if (rows(BASE + "reservations").removeAll { it.text("key") == parts[1] }) 200 to JsonObject() else 404 to message("Ayrılan satış bulunamadı.")
            path == BASE + "sales" && method == "POST" -> {
                sales.find { it.text("key") == key }?.let { return 200 to it }
                val basket = body.asJsonObject
                val priced = quote(basket, products, rows(BASE + "campaigns"))
                if (priced.getAsJsonArray("lines").any { !it.asJsonObject.get("stockSufficient").asBoolean }) return 400 to message("Yetersiz stok.")
                val id = newId()
                val sale = JsonObject().apply {
                    addProperty("id", id)
                    addProperty("key", key)
                    addProperty("documentNumber", "KS-$id")
                    addProperty("documentDate", today().toString())
                    add("grandTotal", priced.get("grandTotal"))
                    addProperty("paymentMethod", basket.get("paymentMethod").asInt)
                    addProperty("cancelled", false)
                    addProperty("rowVersion", "1")
                    add("basket", basket)
                    add("quoted", priced.getAsJsonArray("lines"))
                }
                basket.getAsJsonArray("lines").forEach { line ->
                    products.find { it.text("id") == line.asJsonObject.text("productId") }?.let {
                        it.addProperty("stock", it.text("stock").toBigDecimal() - line.asJsonObject.text("quantity").toBigDecimal())
                    }
                }
                sales.add(sale)
                200 to sale
            }
            parts.size == 3 && parts[1] == "operations" ->
                sales.find { it.text("key") == parts[2] }?.let { 200 to it } ?: (404 to message("Satış bulunamadı."))
            path == BASE + "sales" -> 200 to JsonObject().apply {
                val before = query["beforeId"]?.toLongOrNull() ?: Long.MAX_VALUE
                val older = sales.filter { it.text("id").toLong() < before }.sortedByDescending { it.text("id").toLong() }
                add("sales", JsonArray().apply {
                    older.take(PAGE).forEach { sale ->
                        add(JsonObject().apply { listOf("id", "documentNumber", "documentDate", "grandTotal", "paymentMethod", "cancelled").forEach { add(it, sale.get(it)) } })
                    }
                })
                if (older.size > PAGE) addProperty("nextBeforeId", older[PAGE - 1].text("id").toLong())
            }
            parts.size == 3 && parts[0] == "sales" && parts[2] == "receipt" -> sale(parts[1])?.let { 200 to receipt(it, products) } ?: (404 to message("Satış bulunamadı."))
            parts.size == 3 && parts[0] == "sales" && parts[2] == "cancel" -> {
                val sale = sale(parts[1]) ?: return 404 to message("Satış bulunamadı.")
                when {
                    sale.get("cancelled").asBoolean -> 400 to message("Satış zaten iptal edildi.")
                    body.asJsonObject.text("rowVersion") != sale.text("rowVersion") -> 409 to message("Satış değiştirilemedi.")
                    else -> {
                        sale.addProperty("cancelled", true)
                        sale.addProperty("rowVersion", (sale.text("rowVersion").toInt() + 1).toString())
                        200 to JsonObject().apply { addProperty("id", sale.text("id").toLong()) }
                    }
                }
            }
            parts.size == 3 && parts[0] == "sales" && parts[2] == "correction" -> {
                val sale = sale(parts[1]) ?: return 404 to message("Satış bulunamadı.")
                val request = body.asJsonObject
                val corrected = sale.getAsJsonObject("basket").deepCopy().apply { add("lines", request.getAsJsonArray("lines")) }
                val priced = quote(corrected, products, rows(BASE + "campaigns"))
                when {
                    sale.get("cancelled").asBoolean || request.text("rowVersion") != sale.text("rowVersion") -> 409 to message("Satış değiştirilemedi.")
                    request.get("expectedTotal")?.takeIf { it.isJsonPrimitive }?.asBigDecimal?.compareTo(priced.get("grandTotal").asBigDecimal)?.let { it != 0 } == true ->
                        409 to message("Satış değiştirilemedi.")
                    request.get("expectedTotal")?.isJsonPrimitive == true -> {
                        sale.add("basket", corrected)
                        sale.add("quoted", priced.getAsJsonArray("lines"))
                        sale.add("grandTotal", priced.get("grandTotal"))
                        sale.addProperty("rowVersion", (sale.text("rowVersion").toInt() + 1).toString())
                        200 to JsonObject().apply { add("grandTotal", priced.get("grandTotal")) }
                    }
                    else -> 200 to JsonObject().apply { add("grandTotal", priced.get("grandTotal")) }
                }
            }
            parts.size == 3 && parts[0] == "sales" && parts[2] == "return-options" -> {
                val sale = sale(parts[1]) ?: return 404 to message("Satış bulunamadı.")
                200 to JsonObject().apply {
                    addProperty("numberRequired", false)
                    add("lines", JsonArray().apply {
                        sale.getAsJsonObject("basket").getAsJsonArray("lines").forEach { element ->
                            val line = element.asJsonObject
                            val returned = returnedQuantity(sale, line.text("productId"))
                            val left = line.text("quantity").toBigDecimal() - returned
                            if (left.signum() > 0 && !sale.get("cancelled").asBoolean) add(JsonObject().apply {
                                addProperty("id", line.text("productId").toLong())
                                addProperty("productName", products.find { it.text("id") == line.text("productId") }?.text("name").orEmpty())
                                addProperty("unitSymbol", "Adet")
                                addProperty("returnableQuantity", left)
                            })
                        }
                    })
                }
            }
            parts.size == 3 && parts[0] == "sales" && parts[2] == "return-drafts" -> {
                val sale = sale(parts[1]) ?: return 404 to message("Satış bulunamadı.")
                val returns = sale.getAsJsonArray("returnDrafts") ?: JsonArray().also { sale.add("returnDrafts", it) }
                returns.map { it.asJsonObject }.find { it.text("key") == key }?.let { return 200 to it }
                val draft = body.asJsonObject
                val lines = draft.getAsJsonArray("lines").map { it.asJsonObject }
                if (lines.any { line ->
                        val sold = sale.getAsJsonObject("basket").getAsJsonArray("lines").map { it.asJsonObject }.find { it.text("productId") == line.text("sourceInvoiceLineId") }
                        sold == null || line.text("quantity").toBigDecimal() > sold.text("quantity").toBigDecimal() - returnedQuantity(sale, line.text("sourceInvoiceLineId"))
                    }) return 400 to message("İade miktarı satılan miktarı aşıyor.")
                val created = draft.deepCopy().apply { addProperty("id", newId()); addProperty("key", key); addProperty("status", 1); addProperty("rowVersion", "1") }
                returns.add(created)
                200 to JsonObject().apply { addProperty("id", created.text("id").toLong()) }
            }
            parts.size == 5 && parts[0] == "sales" && parts[2] == "returns" -> {
                val sale = sale(parts[1]) ?: return 404 to message("Satış bulunamadı.")
                val draft = sale.getAsJsonArray("returnDrafts")?.map { it.asJsonObject }?.find { it.text("id") == parts[3] } ?: return 404 to message("İade bulunamadı.")
                val request = body.asJsonObject
                when (parts[4]) {
                    // A draft is posted once, against the row version the app saw.
                    "post" -> if (draft.text("status") != "1" || request.text("rowVersion") != draft.text("rowVersion")) 409 to message("İade değiştirilemedi.") else {
                        draft.addProperty("status", 2)
                        draft.addProperty("rowVersion", (draft.text("rowVersion").toInt() + 1).toString())
                        200 to JsonObject().apply { addProperty("id", draft.text("id").toLong()) }
                    }
                    // Cash paid back for a posted return of a cash sale, kept by operation id, up to what the return is worth.
                    "cash-refund" -> {
                        val refunds = draft.getAsJsonArray("refunds") ?: JsonArray().also { draft.add("refunds", it) }
                        if (refunds.none { it.asJsonObject.text("operationId") == request.text("operationId") }) {
                            val amount = request.text("amount").toBigDecimalOrNull() ?: BigDecimal.ZERO
                            val left = returnTotal(sale, draft) - refunds.fold(BigDecimal.ZERO) { sum, it -> sum + it.asJsonObject.text("amount").toBigDecimal() }
                            if (draft.text("status") != "2" || sale.text("paymentMethod") != "1") return 409 to message("Bu iade için nakit geri ödeme yapılamaz.")
                            if (amount.signum() <= 0 || amount > left) return 400 to message("Geri ödeme tutarı iade tutarını aşamaz.")
                            refunds.add(JsonObject().apply { addProperty("operationId", request.text("operationId")); addProperty("amount", amount); addProperty("date", today().toString()) })
                        }
                        200 to JsonObject().apply { addProperty("id", draft.text("id").toLong()) }
                    }
                    else -> 404 to message("Kayıt bulunamadı.")
                }
            }
            path == BASE + "day-closing" && method == "GET" -> 200 to closingPreview(sales, products, rows)
            path == BASE + "day-closing" -> {
                val command = body.asJsonObject
                val closings = rows(BASE + "day-closings")
                val closing = closings.find { it.text("operationId") == command.text("operationId") }
                    ?: command.deepCopy().apply { addProperty("id", newId()); addProperty("status", 1) }.also { closings.add(it) }
                200 to JsonObject().apply { addProperty("id", closing.text("id").toLong()) }
            }
            else -> 404 to message("Kayıt bulunamadı.")
        }
    }

    private fun options(rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val warehouses = rows(BASE + "warehouses")
        val registers = rows(BASE + "registers")
        add("warehouses", array(warehouses))
        add("registers", array(registers))
        add("defaultCustomer", rows(BASE + "customers").firstOrNull { it.bool("isDefault") })
        warehouses.firstOrNull { it.bool("isDefault") }?.let { addProperty("defaultWarehouseId", it.text("id").toLong()) }
        registers.firstOrNull { it.bool("isDefault") }?.let { addProperty("defaultRegisterId", it.text("id").toLong()) }
        addProperty("canChooseWarehouse", warehouses.size > 1)
        addProperty("canChooseRegister", registers.size > 1)
    }

    /**
     * Each line: net price rounded to 4 places times the quantity, to 2; VAT to 2; stock must cover
     * it. A campaign on a product in the basket is offered, and applied (its percent off the net
     * price) unless the basket names other campaigns.
     */
    private fun quote(basket: JsonObject, products: List<JsonObject>, campaigns: List<JsonObject> = emptyList()) = JsonObject().apply {
        var total = BigDecimal.ZERO
        val productIds = basket.getAsJsonArray("lines").map { it.asJsonObject.text("productId") }
        val offered = campaigns.filter { it.text("productId") in productIds }
        val chosen = basket.getAsJsonArray("campaignRevisionIds")?.map { it.asString }
        val applied = offered.filter { chosen == null || it.text("revisionId") in chosen }
        add("campaigns", array(offered))
        add("appliedCampaignIds", JsonArray().apply { applied.forEach { add(it.text("revisionId").toLong()) } })
        add("lines", JsonArray().apply {
            basket.getAsJsonArray("lines").forEach { element ->
                val line = element.asJsonObject
                val product = products.find { it.text("id") == line.text("productId") } ?: return@forEach
                val quantity = line.text("quantity").toBigDecimal()
                val percent = applied.filter { it.text("productId") == product.text("id") }.fold(BigDecimal.ZERO) { sum, it -> sum + it.text("percent").toBigDecimal() }
                val price = product.text("price").toBigDecimal() * (BigDecimal(100) - percent) / BigDecimal(100)
                val net = price.setScale(4, RoundingMode.HALF_UP).multiply(quantity).setScale(2, RoundingMode.HALF_UP)
                val lineTotal = net + net.multiply(product.text("vatRate").toBigDecimal()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
                total += lineTotal
                add(JsonObject().apply {
                    addProperty("productId", product.text("id").toLong())
                    addProperty("lineTotal", lineTotal)
                    addProperty("stockSufficient", product.text("stock").toBigDecimal() >= quantity)
                })
            }
        })
        addProperty("grandTotal", total)
    }

    private fun receipt(sale: JsonObject, products: List<JsonObject>) = JsonObject().apply {
        listOf("documentNumber", "documentDate", "grandTotal", "paymentMethod", "rowVersion").forEach { add(it, sale.get(it)) }
        add("lines", JsonArray().apply {
            sale.getAsJsonObject("basket").getAsJsonArray("lines").forEach { element ->
                val line = element.asJsonObject
                add(JsonObject().apply {
                    addProperty("productId", line.text("productId").toLong())
                    addProperty("productName", products.find { it.text("id") == line.text("productId") }?.text("name").orEmpty())
                    addProperty("quantity", line.text("quantity"))
                    addProperty("unitSymbol", "Adet")
                    add("lineTotal", sale.getAsJsonArray("quoted").map { it.asJsonObject }.find { it.text("productId") == line.text("productId") }?.get("lineTotal"))
                })
            }
        })
        add("cancellationReasons", JsonArray().apply { add("Müşteri vazgeçti"); add("Hatalı ürün") })
        add("returns", JsonArray().apply {
            sale.getAsJsonArray("returnDrafts")?.forEach { element ->
                val draft = element.asJsonObject
                add(JsonObject().apply {
                    addProperty("id", draft.text("id").toLong())
                    addProperty("returnNumber", "IA-${draft.text("id")}")
                    addProperty("status", draft.text("status").toInt())
                    addProperty("grandTotal", returnTotal(sale, draft))
                    addProperty("rowVersion", draft.text("rowVersion"))
                })
            }
        })
    }

    /** What a return is worth: each line's share of its sold line's total. */
    private fun returnTotal(sale: JsonObject, draft: JsonObject) = draft.getAsJsonArray("lines").map { it.asJsonObject }.fold(BigDecimal.ZERO) { sum, line ->
        val quoted = sale.getAsJsonArray("quoted").map { it.asJsonObject }.find { it.text("productId") == line.text("sourceInvoiceLineId") }
        val sold = sale.getAsJsonObject("basket").getAsJsonArray("lines").map { it.asJsonObject }.find { it.text("productId") == line.text("sourceInvoiceLineId") }
        sum + (quoted?.text("lineTotal")?.toBigDecimal() ?: BigDecimal.ZERO) * line.text("quantity").toBigDecimal() /
            (sold?.text("quantity")?.toBigDecimal() ?: BigDecimal.ONE)
    }.setScale(2, RoundingMode.HALF_UP)

    private fun closingPreview(sales: List<JsonObject>, products: List<JsonObject>, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val date = today().toString()
        addProperty("workDate", date)
        addProperty("expectedCash", sales.filter { it.text("documentDate") == date && !it.get("cancelled").asBoolean && it.text("paymentMethod") == "1" }
            .fold(BigDecimal.ZERO) { sum, sale -> sum + sale.text("grandTotal").toBigDecimal() } -
            sales.flatMap { it.getAsJsonArray("returnDrafts") ?: JsonArray() }.flatMap { it.asJsonObject.getAsJsonArray("refunds") ?: JsonArray() }
                .map { it.asJsonObject }.filter { it.text("date") == date }.fold(BigDecimal.ZERO) { sum, refund -> sum + refund.text("amount").toBigDecimal() })
        addProperty("personalRegister", rows(BASE + "registers").firstOrNull()?.text("name"))
        addProperty("personalWarehouse", rows(BASE + "warehouses").firstOrNull()?.text("name"))
        add("stock", JsonArray().apply {
            products.forEach { product ->
                add(JsonObject().apply {
                    addProperty("productId", product.text("id").toLong())
                    addProperty("name", product.text("name"))
                    addProperty("condition", 1)
                    addProperty("expected", product.text("stock"))
                })
            }
        })
        rows(BASE + "day-closings").lastOrNull { it.text("workDate") == date }?.let { addProperty("status", it.text("status").toInt()) }
    }

    private fun returnedQuantity(sale: JsonObject, productId: String) = sale.getAsJsonArray("returnDrafts")?.flatMap { it.asJsonObject.getAsJsonArray("lines") }
        ?.map { it.asJsonObject }?.filter { it.text("sourceInvoiceLineId") == productId }
        ?.fold(BigDecimal.ZERO) { sum, line -> sum + line.text("quantity").toBigDecimal() } ?: BigDecimal.ZERO

    private fun found(matches: List<JsonObject>) = JsonObject().apply {
        add("products", array(matches.take(PAGE)))
        addProperty("hasMore", matches.size > PAGE)
    }

    private fun array(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(it) } }
    private fun today() = LocalDate.now(ZoneId.of("Europe/Istanbul"))
    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
    private const val PAGE = 20
}
