/*
 * The server stand-in's answers for customers, suppliers, products, units, price lists,
 * definitions, warehouses and stock. Writes under api/v1/commands/X are kept with the records that
 * api/v1/business/X reads; the answers below are computed from those stored records: option lists
 * from the definitions, party summaries and balances from the party, its vouchers and a customer's documents, warehouse
 * stock from the stock lines that adjustments and transfers write.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal

object PartiesCatalogStubs {
    private val stored = setOf(
        "customers", "suppliers", "products", "units", "warehouses", "price-lists", "customer-definitions",
        "supplier-definitions", "product-definitions", "stock-transfers", "account-vouchers",
    )
    private const val BUSINESS = "api/v1/business/"
    private const val COMMANDS = "api/v1/commands/"
    private const val BALANCES = "api/v1/business/stock-lines"
    private const val LOCATIONS = "data/turkey-provinces-districts.json"

    // A unit's detail: its precision, and its parent unit with how many of it make one parent.
    private fun unitDetail(unit: JsonObject, rows: (String) -> MutableList<JsonObject>) = unit.deepCopy().apply {
        val parent = rows(BUSINESS + "units").find { unit.text("parentId").isNotEmpty() && it.text("id") == unit.text("parentId") }
        addProperty("decimalPrecision", unit.text("precision"))
        addProperty("parentUnitId", parent?.text("id")?.toLong() ?: 0L)
        addProperty("parentUnitName", parent?.text("name").orEmpty())
        addProperty("parentUnitSymbol", parent?.text("symbol").orEmpty())
        addProperty("unitsPerParent", unit.text("ratio"))
    }

    /** Where a write to one of these resources is kept: beside the records the app reads. */
    fun storedPath(path: String): String {
        val rest = path.removePrefix(COMMANDS)
        return if (path.startsWith(COMMANDS) && rest.substringBefore('/') in stored) BUSINESS + rest else path
    }

    /** What a customer or supplier write stores: the sent party with the name of its type (from its definitions). */
    fun named(path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): JsonElement {
        val kind = path.removePrefix(COMMANDS).substringBefore('/').takeIf { path.startsWith(COMMANDS) && it in setOf("customers", "suppliers") } ?: return body
        val sent = body as? JsonObject ?: return body
        val type = rows(BUSINESS + kind.removeSuffix("s") + "-definitions").find { it.text("id") == sent.text("typeId") } ?: return body
        return sent.deepCopy().apply { addProperty("typeName", type.text("name")) }
    }

    /** The answer for a path whose shape is computed here, or null for the generic resource. */
    fun answer(method: String, path: String, query: Map<String, String?>, body: JsonElement, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonElement? {
        val parts = path.removePrefix(BUSINESS).split('/')
        fun find(collection: String, id: String) = rows(BUSINESS + collection).find { it.text("id") == id }
        return when {
            method == "GET" && path.startsWith(BUSINESS) && parts.size == 2 && parts[0] == "units" -> find("units", parts[1])?.let { unit -> unit.deepCopy().apply { add("data", unitDetail(unit, rows)) } }
            method == "GET" && path == BUSINESS + "units" -> list(rows(BUSINESS + "units").map { unit ->
                unit.deepCopy().apply { rows(BUSINESS + "units").find { it.text("id") == unit.text("parentId") }?.let { addProperty("parentSymbol", it.text("symbol")) } }
            })
            method == "GET" && path == BUSINESS + "customer-options" -> options(rows, "customer-definitions", "M", rows(BUSINESS + "customers").size, true)
            method == "GET" && path == LOCATIONS -> JsonObject().apply { add("provinces", array(rows(LOCATIONS))) }
            method == "GET" && path == BUSINESS + "supplier-options" -> options(rows, "supplier-definitions", "T", rows(BUSINESS + "suppliers").size, false)
            method == "GET" && parts.size == 3 && parts[0] == "customers" && parts[2] == "mobile-summary" ->
                find("customers", parts[1])?.let { partySummary("customer", it, rows) }
            method == "GET" && parts.size == 3 && parts[0] == "suppliers" && parts[2] == "mobile-summary" ->
                find("suppliers", parts[1])?.let { partySummary("supplier", it, rows) }
            method == "GET" && parts.size == 2 && parts[1] == "balances" && parts[0] in setOf("customers", "suppliers") -> balances(parts[0], query, rows)
            method == "GET" && parts.size == 2 && parts[0] in setOf("customer-accounts", "supplier-accounts") ->
                statement(if (parts[0] == "customer-accounts") "customer" else "supplier", parts[1], rows)
            method == "GET" && parts.size == 3 && parts[0] == "warehouses" && parts[2] == "inventory" ->
                find("warehouses", parts[1])?.let { inventory(it, rows) }
            method == "GET" && path == BUSINESS + "stock-adjustment-options" -> JsonObject().apply {
                add("warehouses", array(rows(BUSINESS + "warehouses")))
                add("products", array(rows(BUSINESS + "products")))
                add("balances", array(rows(BALANCES)))
            }
            method == "GET" && path == BUSINESS + "stock-transfer-options" -> JsonObject().apply {
                add("warehouses", array(rows(BUSINESS + "warehouses")))
                add("products", array(rows(BUSINESS + "products")))
            }
            method == "GET" && path == BUSINESS + "stock-transfer-options/search" -> query["q"].orEmpty().trim().let { term ->
                list(rows(BUSINESS + "products").filter { row -> listOf("name", "code", "barcode").any { row.text(it).contains(term, true) } })
            }
            method == "GET" && path == BUSINESS + "stock-balances" -> list(stockBalances(rows))
            method == "GET" && path == BUSINESS + "price-list-options" -> JsonObject().apply { add("products", array(rows(BUSINESS + "products"))) }
            method == "POST" && path == COMMANDS + "price-lists" -> body.asJsonObject.deepCopy().apply {
                addProperty("id", newId())
                addProperty("typeName", PRICE_LIST_TYPES[long("type")].orEmpty())
                add("versions", JsonArray())
                priceVersion(this, remove("lines")?.asJsonArray ?: JsonArray(), text("validFrom"), rows)
                rows(BUSINESS + "price-lists").add(this)
            }
            method == "POST" && path.matches(Regex(COMMANDS + "price-lists/\\d+/versions")) -> find("price-lists", path.split('/')[4])?.let { list ->
                body.asJsonObject.let { sent -> priceVersion(list, sent.getAsJsonArray("lines"), sent.text("validFrom"), rows) }; list
            }
            method == "POST" && path == COMMANDS + "stock-adjustments" -> adjust(body.asJsonObject, rows, newId)
            method == "POST" && path == COMMANDS + "stock-transfers" -> transfer(body.asJsonObject, rows, newId)
            method == "POST" && path == COMMANDS + "account-vouchers" -> voucher(body.asJsonObject, rows, newId)
            method == "GET" && path == BUSINESS + "account-vouchers" && query["partyId"] != null -> voucherHistory(query, rows)
            method == "POST" && path.startsWith(COMMANDS + "account-vouchers/") && path.endsWith("/revise") ->
                find("account-vouchers", path.removePrefix(COMMANDS + "account-vouchers/").substringBefore('/'))?.let { revise(it, body.asJsonObject, rows, newId) }
            method == "GET" && path == BUSINESS + "account-voucher-options" -> JsonObject().apply {
                val customer = query["partyType"] == "1"
                addProperty("name", find(if (customer) "customers" else "suppliers", query["partyId"].orEmpty())?.text("name").orEmpty())
                add("registers", array(rows(BUSINESS + "cash-registers")))
            }
            method == "GET" && parts.size == 3 && parts[0] == "products" && parts[2] == "barcode-generation" -> JsonObject().apply { addProperty("token", "barcode-" + parts[1]) }
            method == "POST" && parts.size == 3 && parts[0] == "products" && parts[2] == "barcode-generation" ->
                find("products", parts[1])?.let { product -> JsonObject().apply { addProperty("message", "Barkod üretildi: " + generateBarcode(product)) } }
            method == "GET" && path == BUSINESS + "products/batch-barcode-generation" -> JsonObject().apply { addProperty("token", "batch-barcodes") }
            method == "POST" && path == BUSINESS + "products/batch-barcode-generation" -> JsonObject().apply {
                val ids = body.asJsonArray.map { it.asString }
                val made = rows(BUSINESS + "products").filter { it.text("id") in ids && it.text("barcode").isBlank() }.onEach { generateBarcode(it) }
                addProperty("message", "${made.size} ürüne barkod üretildi.")
            }
            method == "GET" && path == "urunler/etiket-urunleri" -> JsonObject().apply {
                val term = query["q"].orEmpty().trim()
                val code = query["barcode"].orEmpty().trim()
                add("products", array(rows(BUSINESS + "products").filter { row ->
                    (term.isEmpty() || listOf("name", "code").any { row.text(it).contains(term, true) }) && (code.isEmpty() || row.text("barcode") == code || (code == "missing" && row.text("barcode").isBlank()))
                }))
                addProperty("hasMore", false)
            }
            method == "GET" && path == COMMANDS + "invoice-products/options" -> JsonObject().apply {
                addProperty("canCreate", true); addProperty("defaultVatRate", "20"); add("units", array(rows(BUSINESS + "units")))
            }
            method == "POST" && path == COMMANDS + "invoice-products" -> body.asJsonObject.let { sent ->
                val products = rows(BUSINESS + "products")
                JsonObject().apply {
                    addProperty("id", newId()); addProperty("code", "U" + (products.size + 1).toString().padStart(4, '0'))
                    addProperty("name", sent.text("text")); addProperty("barcode", ""); addProperty("vatRate", sent.decimal("vatRate"))
                    addProperty("unitId", sent.long("unitId")); addProperty("salesPrice", "0"); addProperty("retailPrice", "0")
                    addProperty("currencyCode", sent.text("currencyCode")); addProperty("isActive", true)
                    products.add(this)
                }
            }
            method == "GET" && path == BUSINESS + "products/label-token" -> JsonObject().apply { addProperty("token", "label-token") }
            method == "GET" && parts.size == 3 && parts[0] == "products" && parts[2] == "label" ->
                find("products", parts[1])?.let { labelOptions(listOf(it)) }
            method == "POST" && path == BUSINESS + "products/batch-label/options" -> body.asJsonObject.getAsJsonArray("ids").map { it.asString }.let { ids ->
                labelOptions(rows(BUSINESS + "products").filter { it.text("id") in ids })
            }
            method == "GET" && parts.size == 3 && parts[0] == "price-lists" && parts[2] == "matrix" ->
                find("price-lists", parts[1])?.let { matrix(it, rows) }
            method == "POST" && parts.size == 3 && parts[0] == "price-lists" && parts[2] == "matrix" ->
                find("price-lists", parts[1])?.let { newVersion(it, body.asJsonObject) }
            method == "GET" && path == "musteri-cari/whatsapp-link" -> find("customers", query["customerId"].orEmpty())?.let { customer ->
                JsonObject().apply { addProperty("url", "https://kobi.example/cari/${customer.text("code")}?from=${query["dateFrom"]}&to=${query["dateTo"]}") }
            }
            method == "GET" && parts.size == 3 && parts[0] == "products" && parts[2] == "media" -> find("products", parts[1])?.let { gallery(it, rows) }
            method == "POST" && path.matches(Regex("urunler/\\d+/medya-ekle")) -> find("products", path.split('/')[1])?.let { product ->
                val sent = body.asJsonObject
                val video = sent.has("productVideo")
                rows(BUSINESS + "product-media").add(JsonObject().apply {
                    val id = newId()
                    addProperty("id", id); addProperty("productId", product.text("id")); addProperty("type", if (video) 2 else 1)
                    addProperty("path", "/uploads/products/${product.text("id")}/$id." + if (video) "mp4" else "jpg")
                    if (!video && primaryPath(product).isBlank()) setPrimary(product, text("path"))
                })
                gallery(product, rows)
            }
            method == "POST" && path.matches(Regex("urunler/\\d+/medya/\\d+/(sil|varsayilan)")) -> path.split('/').let { segments ->
                val product = find("products", segments[1]) ?: return null
                val media = rows(BUSINESS + "product-media").find { it.text("id") == segments[3] && it.text("productId") == segments[1] } ?: return null
                if (segments[4] == "varsayilan") setPrimary(product, media.text("path")) else {
                    rows(BUSINESS + "product-media").remove(media)
                    if (primaryPath(product) == media.text("path")) setPrimary(product, "")
                }
                gallery(product, rows)
            }
            else -> null
        }
    }

    /** A product's gallery: its media, the primary image's path and what an upload or change must send back. */
    private fun gallery(product: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        add("items", array(rows(BUSINESS + "product-media").filter { it.text("productId") == product.text("id") }))
        addProperty("primaryPath", primaryPath(product)); addProperty("canEdit", true)
        addProperty("token", "media-" + product.text("id")); addProperty("rowVersion", product.text("rowVersion"))
    }

    private fun primaryPath(product: JsonObject) = (product.get("media") as? JsonObject)?.text("primarySrc").orEmpty()

    private fun setPrimary(product: JsonObject, path: String) = product.add("media", JsonObject().apply { addProperty("primarySrc", path) })

    private fun options(rows: (String) -> MutableList<JsonObject>, definitions: String, prefix: String, count: Int, customer: Boolean) = JsonObject().apply {
        val all = rows(BUSINESS + definitions)
        fun kind(kind: Int) = JsonArray().apply {
            all.filter { it.text("kind") == kind.toString() }.forEach { row -> add(JsonObject().apply { addProperty("id", row.long("id")); addProperty("name", row.text("name")) }) }
        }
        add("data", JsonObject().apply {
            add("types", kind(1)); add("subTypes", kind(2)); add("classes", kind(3)); add("categories", kind(4))
            if (customer) add("priceLists", array(rows(BUSINESS + "price-lists")))
            // The customers' TAPDK licence fields, asked when the company's customer setting has them on.
            if (customer) addProperty("tabdkLicenseRequired", rows(BUSINESS + "customer-settings").any { it.bool("tabdkLicenseRequired") })
        })
        addProperty("nextCode", prefix + (count + 1).toString().padStart(4, '0'))
    }

    /**
     * What moves the party's account, each in a voucher's shape: its vouchers not cancelled and, for a customer, its documents
     * not cancelled at their current total: a sales invoice on account, cheque or bill (payment methods 3-5) owes it, a
     * collection and a sales return take theirs off.
     */
    private fun postings(partyType: String, id: String, rows: (String) -> MutableList<JsonObject>): List<JsonObject> =
        rows(BUSINESS + "account-vouchers").filter { it.text("partyType") == partyType && it.text("partyId") == id && it.text("status") != "Cancelled" } +
            listOf("sales-invoices" to "Satış faturası", "collections" to "Tahsilat", "sales-returns" to "Satış iadesi").flatMap { (family, description) ->
                rows(BUSINESS + family).filter { partyType == "customer" && it.text("customerId") == id && !it.bool("isCancelled") && (family != "sales-invoices" || ReportsStub.owed(it)) }
                    .map { document ->
                        JsonObject().apply {
                            addProperty("id", document.long("id")); addProperty("date", DocumentsStub.date(document)); addProperty("description", description)
                            addProperty("number", listOf("documentNumber", "collectionNumber", "returnNumber").map { document.text(it) }.firstOrNull(String::isNotBlank).orEmpty())
                            addProperty("amount", document.text("grandTotal").ifBlank { document.text("amount") }); addProperty("isDebit", family == "sales-invoices")
                        }
                    }
            }

    /** The party's balance: what its postings (those dated up to asOf) put on its debit side less its credit side. */
    internal fun balance(partyType: String, id: String, rows: (String) -> MutableList<JsonObject>, asOf: String = "9999"): BigDecimal =
        postings(partyType, id, rows).filter { it.text("date").take(10) <= asOf }
            .fold(BigDecimal.ZERO) { sum, voucher -> val amount = voucher.decimal("amount"); if (voucher.bool("isDebit")) sum + amount else sum - amount }

    /** The limit the party form writes: its amount under mode 2 (limited), none under a blocked account (3), else unlimited (blank). */
    internal fun creditLimit(party: JsonObject) = when (party.text("creditLimitMode")) { "2" -> party.text("creditLimitTry"); "3" -> "0"; else -> "" }

    private fun partySummary(partyType: String, party: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val debt = balance(partyType, party.text("id"), rows)
        add(partyType, party)
        addProperty(if (partyType == "customer") "debtTry" else "balanceTry", debt.toPlainString())
        addProperty("canViewCredit", true)
        val limit = creditLimit(party)
        addProperty("isUnlimitedCredit", limit.isBlank())
        addProperty("creditLimitTry", limit)
        addProperty("remainingCreditTry", limit.toBigDecimalOrNull()?.minus(debt)?.toPlainString().orEmpty())
        // Its documents: a customer's invoices, collections and returns (number, date, amount), a supplier's
        // purchase invoices, returns and payments as they are stored.
        fun of(kind: String) = rows(BUSINESS + kind).filter { it.text(partyType + "Id") == party.text("id") }
        if (partyType == "supplier") listOf("invoices" to "purchase-invoices", "returns" to "purchase-returns", "payments" to "supplier-payments").forEach { (key, kind) -> add(key, array(of(kind))) }
        else listOf(Triple("invoices", "sales-invoices", "documentNumber"), Triple("collections", "collections", "collectionNumber"), Triple("returns", "sales-returns", "returnNumber")).forEach { (key, kind, number) ->
            add(key, array(of(kind).map { document ->
                JsonObject().apply {
                    addProperty("id", document.long("id")); addProperty("number", document.text(number))
                    addProperty("date", listOf("documentDate", "collectionDate", "returnDate").map { document.text(it) }.firstOrNull(String::isNotBlank).orEmpty())
                    addProperty(if (key == "collections") "amount" else "total", document.text(if (key == "collections") "amount" else "grandTotal"))
                    addProperty("currencyCode", document.text("currencyCode"))
                }
            }))
        }
    }

    private fun balances(parties: String, query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): JsonObject {
        val partyType = if (parties == "customers") "customer" else "supplier"
        val term = query["query"].orEmpty().trim()
        val all = rows(BUSINESS + parties).filter { row -> term.isEmpty() || listOf("name", "code", "phone").any { row.text(it).contains(term, true) } }
            .map { row -> row.deepCopy().apply { addProperty("balance", balance(partyType, row.text("id"), rows)) } }
        val sorted = when (query["sort"]) {
            "BalanceAscending" -> all.sortedBy { it.decimal("balance") }
            "NameAscending" -> all.sortedBy { it.text("name") }
            "NameDescending" -> all.sortedByDescending { it.text("name") }
            "CodeAscending" -> all.sortedBy { it.text("code") }
            else -> all.sortedByDescending { it.decimal("balance") }
        }
        val size = query["pageSize"]?.toIntOrNull() ?: 20
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return JsonObject().apply {
            add("data", array(sorted.drop((page - 1) * size).take(size)))
            addProperty("totalCount", sorted.size)
            addProperty("pageSize", size)
        }
    }

    private fun statement(partyType: String, id: String, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        var running = BigDecimal.ZERO
        var debit = BigDecimal.ZERO
        var credit = BigDecimal.ZERO
        val movements = postings(partyType, id, rows).sortedBy { it.text("date") }.map { voucher ->
                val amount = voucher.decimal("amount")
                if (voucher.bool("isDebit")) { debit += amount; running += amount } else { credit += amount; running -= amount }
                JsonObject().apply {
                    addProperty("id", voucher.long("id"))
                    addProperty("documentDate", voucher.text("date"))
                    addProperty("documentNumber", voucher.text("number"))
                    addProperty("description", voucher.text("description"))
                    addProperty("debit", if (voucher.bool("isDebit")) amount.toPlainString() else "0")
                    addProperty("credit", if (voucher.bool("isDebit")) "0" else amount.toPlainString())
                    addProperty("balance", running.toPlainString())
                }
            }
        add("movements", array(movements))
        addProperty("totalDebit", debit.toPlainString())
        addProperty("totalCredit", credit.toPlainString())
        addProperty("balance", running.toPlainString())
    }

    private fun inventory(warehouse: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val items = rows(BALANCES).filter { it.text("warehouseId") == warehouse.text("id") }.map { line ->
            line.deepCopy().apply {
                val product = rows(BUSINESS + "products").find { it.text("id") == line.text("productId") }
                addProperty("name", product?.text("name").orEmpty())
                addProperty("code", product?.text("code").orEmpty())
                addProperty("barcode", product?.text("barcode").orEmpty())
            }
        }
        add("warehouse", warehouse.deepCopy().apply {
            addProperty("warehouse_type", WAREHOUSE_TYPES[warehouse.long("type")].orEmpty())
            addProperty("status", if (warehouse.bool("isActive")) "Aktif" else "Pasif")
        })
        add("inventory", JsonObject().apply {
            add("items", array(items))
            addProperty("row_count", items.size)
            addProperty("total_quantity", items.fold(BigDecimal.ZERO) { sum, it -> sum + it.decimal("quantity") }.toPlainString())
            addProperty("available_quantity", items.filter { it.text("condition") == "1" }.fold(BigDecimal.ZERO) { sum, it -> sum + it.decimal("quantity") }.toPlainString())
        })
    }

    /** One row per product with its stock by condition and by warehouse. */
    private fun stockBalances(rows: (String) -> MutableList<JsonObject>): List<JsonObject> =
        rows(BALANCES).groupBy { it.text("productId") }.mapNotNull { (productId, lines) ->
            val product = rows(BUSINESS + "products").find { it.text("id") == productId } ?: return@mapNotNull null
            fun sum(condition: (String) -> Boolean) = lines.filter { condition(it.text("condition")) }.fold(BigDecimal.ZERO) { s, it -> s + it.decimal("quantity") }.toPlainString()
            JsonObject().apply {
                addProperty("productId", product.long("id"))
                listOf("name", "code", "barcode").forEach { addProperty(it, product.text(it)) }
                addProperty("availableQuantity", sum { it == "1" })
                addProperty("damagedQuantity", sum { it == "2" })
                addProperty("otherQuantity", sum { it != "1" && it != "2" })
                add("warehouses", array(lines.map { line ->
                    JsonObject().apply {
                        addProperty("warehouseId", line.long("warehouseId"))
                        addProperty("warehouseName", rows(BUSINESS + "warehouses").find { it.text("id") == line.text("warehouseId") }?.text("name").orEmpty())
                        addProperty("condition", line.long("condition"))
                        addProperty("quantity", line.text("quantity"))
                    }
                }))
            }
        }

    internal fun line(rows: (String) -> MutableList<JsonObject>, warehouseId: String, productId: String, condition: String): JsonObject =
        rows(BALANCES).find { it.text("warehouseId") == warehouseId && it.text("productId") == productId && it.text("condition") == condition }
            ?: JsonObject().apply {
                addProperty("warehouseId", warehouseId.toLong()); addProperty("productId", productId.toLong())
                addProperty("condition", condition.toLong()); addProperty("quantity", "0")
                rows(BALANCES).add(this)
            }

    /** Sets each given product's quantity in the warehouse and condition to the typed figure; the difference is its movement. */
    private fun adjust(body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val id = newId()
        body.getAsJsonArray("lines")?.forEach { entry ->
            val item = entry.asJsonObject
            val stock = line(rows, body.text("warehouseId"), item.text("productId"), body.text("condition"))
            movement(rows, "SD-$id", body.text("warehouseId"), item.text("productId"), item.decimal("quantity") - stock.decimal("quantity"))
            stock.addProperty("quantity", item.decimal("quantity").toPlainString())
        }
        return JsonObject().apply { addProperty("id", id); addProperty("message", "Stok düzeltildi.") }
    }

    private fun movement(rows: (String) -> MutableList<JsonObject>, number: String, warehouseId: String, productId: String, quantity: BigDecimal) {
        val movements = rows(BUSINESS + "stock-movements")
        movements.add(0, JsonObject().apply {
            addProperty("id", movements.size + 1)
            addProperty("date", java.time.LocalDate.now().toString())
            addProperty("documentNumber", number)
            addProperty("productName", rows(BUSINESS + "products").find { it.text("id") == productId }?.text("name").orEmpty())
            addProperty("warehouseName", rows(BUSINESS + "warehouses").find { it.text("id") == warehouseId }?.text("name").orEmpty())
            addProperty("quantity", quantity.toPlainString())
        })
    }

    /** Moves the quantity between warehouses and conditions and keeps the transfer. */
    private fun transfer(body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val quantity = body.decimal("quantity")
        val from = line(rows, body.text("sourceWarehouseId"), body.text("productId"), body.text("sourceCondition"))
        val to = line(rows, body.text("destinationWarehouseId"), body.text("productId"), body.text("destinationCondition"))
        from.addProperty("quantity", (from.decimal("quantity") - quantity).toPlainString())
        to.addProperty("quantity", (to.decimal("quantity") + quantity).toPlainString())
        fun name(collection: String, key: String) = rows(BUSINESS + collection).find { it.text("id") == body.text(key) }?.text("name").orEmpty()
        val id = newId()
        movement(rows, "TRF-$id", body.text("sourceWarehouseId"), body.text("productId"), quantity.negate())
        movement(rows, "TRF-$id", body.text("destinationWarehouseId"), body.text("productId"), quantity)
        val stored = body.deepCopy().apply {
            addProperty("id", id)
            addProperty("number", "TRF-$id")
            addProperty("sourceWarehouseName", name("warehouses", "sourceWarehouseId"))
            addProperty("destinationWarehouseName", name("warehouses", "destinationWarehouseId"))
            addProperty("productName", name("products", "productId"))
        }
        rows(BUSINESS + "stock-transfers").add(stored)
        return stored
    }

    /** An EAN-13 in the shop's 869 prefix from the product's id, with its check digit; kept on the product. */
    private fun generateBarcode(product: JsonObject): String {
        val digits = "869" + product.long("id").toString().padStart(9, '0')
        val sum = digits.mapIndexed { index, c -> (c - '0') * (if (index % 2 == 0) 1 else 3) }.sum()
        return (digits + (10 - sum % 10) % 10).also { product.addProperty("barcode", it) }
    }

    /** Keeps the app's voucher (party type 1 customer / 2 supplier, type 1 debit / 2 credit) in the stored shape. */
    private fun voucher(body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        val id = newId()
        val stored = body.deepCopy().apply {
            addProperty("id", id); addProperty("number", "CD-$id"); addProperty("status", "Posted")
            addProperty("partyType", if (body.text("partyType") == "1") "customer" else "supplier")
            addProperty("amount", body.decimal("amountTry").toPlainString())
            addProperty("isDebit", body.text("type") == "1")
            addProperty("date", body.text("voucherDate"))
            addProperty("description", body.text("notes").ifBlank { "Cari dekont" })
        }
        rows(BUSINESS + "account-vouchers").add(stored)
        return stored
    }

    /** A party's vouchers, newest first, ten to a page: each with its number, day, amount and type, and whether it still stands. */
    private fun voucherHistory(query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val partyType = if (query["partyType"] == "1") "customer" else "supplier"
        val all = rows(BUSINESS + "account-vouchers").filter { it.text("partyType") == partyType && it.text("partyId") == query["partyId"] }.sortedByDescending { it.long("id") }
        val pages = maxOf(1, (all.size + 9) / 10)
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceIn(1, pages)
        add("items", array(all.drop((page - 1) * 10).take(10).map { stored ->
            JsonObject().apply {
                add("voucher", JsonObject().apply {
                    addProperty("id", stored.long("id")); addProperty("number", stored.text("number").ifBlank { "CD-" + stored.text("id") })
                    addProperty("voucherDate", stored.text("date")); addProperty("amountTry", stored.text("amount"))
                    addProperty("type", if (stored.bool("isDebit")) 1 else 2); addProperty("notes", stored.text("description"))
                })
                addProperty("status", if (stored.text("status") == "Cancelled") "İptal edildi" else "Geçerli")
            }
        }))
        addProperty("total", all.size); addProperty("page", page); addProperty("pages", pages)
    }

    /** A correction or cancellation: the voucher is closed by its reversal; a correction's new voucher is stored beside it. */
    private fun revise(old: JsonObject, body: JsonObject, rows: (String) -> MutableList<JsonObject>, newId: () -> Long): JsonObject {
        old.addProperty("status", "Cancelled")
        old.addProperty("cancelReason", body.text("reason"))
        val replacement = body.get("replacement")?.takeIf { it.isJsonObject }?.asJsonObject ?: body.takeIf { it.has("amountTry") }
        return replacement?.let { voucher(it, rows, newId) } ?: old
    }

    /** A customer's statement print sheet (`musteri-cari/yazdir`): the period's movements and the balance, on the paper asked. */
    fun statementSheet(query: Map<String, String?>, rows: (String) -> MutableList<JsonObject>): String? {
        val customer = rows(BUSINESS + "customers").find { it.text("id") == query["customerId"] } ?: return null
        val period = query["dateFrom"].orEmpty()..query["dateTo"].orEmpty()
        val data = statement("customer", customer.text("id"), rows)
        val lines = data.getAsJsonArray("movements").map { it.asJsonObject }.filter { it.text("documentDate") in period }.joinToString("") { line ->
            "<tr>" + listOf("documentDate", "description", "debit", "credit", "balance").joinToString("") { "<td>${line.text(it)}</td>" } + "</tr>"
        }
        return "<html><body><main data-print-sheet data-paper-mode=\"${query["paper"] ?: "a4"}\"><h1>Cari hesap ekstresi</h1>" +
            "<p>${customer.text("code")} · ${customer.text("name")} · ${period.start} – ${period.endInclusive}</p><table>$lines</table><p>Bakiye: ${data.text("balance")}</p></main></body></html>"
    }

    /** A label PDF's path: one product's (products/{id}/label) or the chosen products' (products/batch-label). */
    val labelPdfPath = Regex("api/v1/business/products/(\\d+/label|batch-label)")

    /** The label PDF: one page naming each product asked, with its barcode (products without one are left out). */
    fun labelPdf(path: String, body: JsonElement, rows: (String) -> MutableList<JsonObject>): ByteArray {
        val ids = if (path.endsWith("batch-label")) body.asJsonObject.getAsJsonArray("ids").map { it.asString } else listOf(path.split('/')[4])
        val products = rows(BUSINESS + "products").filter { it.text("id") in ids && it.text("barcode").isNotEmpty() }
        return ReportExportStub.pdf(products.map { it.text("name") + " | " + it.text("barcode") })
    }

    /** The label settings of the chosen products: the products themselves and what the company can print. */
    private fun labelOptions(products: List<JsonObject>) = JsonObject().apply {
        add("products", array(products)); addProperty("showSystemCode", true)
    }

    /**
     * The price list's matrix: the products of the list's newest version, each with that version's prices (base, or a
     * classic list's purchase, wholesale, retail and market), currency and payment rules.
     */
    private fun matrix(list: JsonObject, rows: (String) -> MutableList<JsonObject>) = JsonObject().apply {
        val latest = newestItems(list)
        addProperty("token", "matrix-" + list.text("id"))
        add("input", JsonObject().apply {
            addProperty("type", list.long("type")); addProperty("validFrom", "")
            add("currency", JsonObject().apply { addProperty("code", latest.firstOrNull()?.text("currencyCode")?.ifBlank { null } ?: "TRY") })
            add("globalRules", JsonArray())
            // A classic list's prices: those its newest version's products share (blank where they differ).
            if (list.long("type") == 2L) CLASSIC_PRICES.forEach { field -> addProperty(field, latest.map { it.text(field) }.distinct().singleOrNull().orEmpty()) }
            add("rows", array(latest.map { item ->
                item.deepCopy().apply {
                    addProperty("name", text("productName"))
                    addProperty("barcode", rows(BUSINESS + "products").find { it.text("id") == text("productId") }?.text("barcode").orEmpty())
                    add("paymentRules", remove("rules")
                        ?: JsonArray().apply { add(JsonObject().apply { addProperty("paymentType", 1); addProperty("calculationType", 2); addProperty("discountValue", "0") }) })
                }
            }))
        })
    }

    /**
     * A version of the list from the form's lines (a product with its currency and prices each, a payment-based
     * list's rules priced from the base), as the list's record shows them.
     */
    internal fun priceVersion(list: JsonObject, lines: JsonArray, validFrom: String, rows: (String) -> MutableList<JsonObject>) {
        val versions = list.getAsJsonArray("versions") ?: JsonArray().also { list.add("versions", it) }
        versions.add(JsonObject().apply {
            addProperty("id", versions.size() + 1); addProperty("validFrom", validFrom)
            add("items", array(lines.map { it.asJsonObject }.map { line ->
                val product = rows(BUSINESS + "products").find { it.text("id") == line.text("productId") }
                val base = line.decimal("baseSalesPrice")
                JsonObject().apply {
                    addProperty("productId", line.long("productId")); addProperty("productName", product?.text("name").orEmpty())
                    addProperty("productCode", product?.text("code").orEmpty()); addProperty("currencyCode", line.text("currencyCode"))
                    (listOf("baseSalesPrice") + CLASSIC_PRICES).filter(line::has).forEach { addProperty(it, line.decimal(it).toPlainString()) }
                    line.getAsJsonArray("rules")?.let { rules -> add("rules", priced(rules, base)) }
                }
            }))
        })
    }

    /**
     * Keeps the sent rows as the list's new version (each product's prices and currency, a classic list's typed prices
     * taken by every product), each rule with the price it gives; a row save keeps the previous version's other products.
     */
    private fun newVersion(list: JsonObject, body: JsonObject): JsonObject {
        val versions = list.getAsJsonArray("versions") ?: JsonArray().also { list.add("versions", it) }
        val previous = if (body.text("submitMode") == "row") newestItems(list) else emptyList()
        versions.add(JsonObject().apply {
            addProperty("id", versions.size() + 1); addProperty("validFrom", body.text("validFrom"))
            add("items", array((previous + body.getAsJsonArray("rows").map { it.asJsonObject }.map { row ->
                JsonObject().apply {
                    (listOf("productId", "productName", "productCode", "currencyCode", "baseSalesPrice") + CLASSIC_PRICES).filter(row::has).forEach { add(it, row.get(it)) }
                    CLASSIC_PRICES.filter { body.text(it).isNotBlank() }.forEach { addProperty(it, body.decimal(it).toPlainString()) }
                    add("rules", priced(row.getAsJsonArray("paymentRules"), row.decimal("baseSalesPrice")))
                }
            }).associateBy { it.text("productId") }.values.toList()))
        })
        return JsonObject().apply { addProperty("message", "Yeni fiyat versiyonu oluşturuldu.") }
    }

    /** A product's price on the list's newest version: a classic list's at the tier (1 Alış .. 4 Market), else its base; null when none. */
    internal fun price(list: JsonObject?, productId: String, tier: Int): String? {
        val item = newestItems(list).find { it.text("productId") == productId }
        return item?.text(if (list?.long("type") == 2L) CLASSIC_PRICES.getOrNull(tier - 1).orEmpty() else "baseSalesPrice")?.ifEmpty { null }
    }

    /** The products of the list's newest version (none without a version). */
    private fun newestItems(list: JsonObject?) = list?.getAsJsonArray("versions")?.lastOrNull()?.asJsonObject?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()

    /** The rules, each with the price it gives: the base less a percent (calculation type 2) or an amount, not below zero. */
    private fun priced(rules: JsonArray, base: BigDecimal) = array(rules.map { it.asJsonObject.deepCopy() }.onEach { rule ->
        val off = if (rule.text("calculationType") == "2") base.multiply(rule.decimal("discountValue")).movePointLeft(2) else rule.decimal("discountValue")
        rule.addProperty("calculatedPrice", (base - off).max(BigDecimal.ZERO).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())
    })

    // The server's names of the warehouse and price list types.
    private val WAREHOUSE_TYPES = mapOf(1L to "Merkez depo", 2L to "Mağaza deposu", 3L to "Araç deposu", 4L to "Sanal depo", 5L to "Fire deposu")
    private val PRICE_LIST_TYPES = mapOf(1L to "Ödeme bazlı", 2L to "Klasik")
    // A classic list's prices, in the order of the customers' classic tiers (1 Alış, 2 Toptan, 3 Perakende, 4 Market).
    private val CLASSIC_PRICES = listOf("purchasePrice", "wholesalePrice", "retailPrice", "marketPrice")

    private fun list(rows: List<JsonObject>) = JsonObject().apply {
        add("data", array(rows)); addProperty("page", 1); addProperty("pageCount", 1); addProperty("totalCount", rows.size)
    }

    private fun array(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(it) } }
    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    private fun JsonObject.long(key: String) = text(key).toBigDecimalOrNull()?.toLong() ?: 0L
    private fun JsonObject.decimal(key: String) = text(key).replace(',', '.').toBigDecimalOrNull() ?: BigDecimal.ZERO
    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString == "true"
}
