/*
 * Part of the server stand-in (see StubServer): a sales rep's own field data (api/v1/sales-field/own)
 * and the commands the rep's device sends from its customer visits (visit start, finish and cancel,
 * sales, collections, returns, refunds, counts and surveys). The rep's route is the stored sales
 * route of the personnel named like the user; its customers are the route's plans joined with the
 * stored customers, today's stops the plans with an order for today's weekday, the van stock the
 * stored stock lines of the route's (or the first vehicle) warehouse less what was sold from it. Visits and
 * documents are kept as records of api/v1/sales-field/visits and api/v1/sales-field/documents. The rep's cash
 * movements and personnel account (its debits and credits) come from the rep's stored cash account; a sale
 * that takes more than the van holds is refused.
 */
package com.telmetix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

internal object SalesVisitStub {
    private const val BASE = "api/v1/sales-field/"
    private const val VISITS = "api/v1/sales-field/visits"
    private const val DOCUMENTS = "api/v1/sales-field/documents"

    fun handles(path: String) = path.startsWith(BASE) && !path.startsWith(BASE + "vehicle-loads")

    fun answer(method: String, path: String, body: JsonElement, user: JsonObject, rows: (String) -> MutableList<JsonObject>, post: (JsonObject, String, BigDecimal, JsonObject) -> Any, newId: () -> Long): Pair<Int, JsonElement> {
        val input = body as? JsonObject ?: JsonObject()
        val parts = path.removePrefix(BASE).split('/')
        if (method == "GET" && parts[0] == "own") return 200 to own(user, rows)
        if (method == "GET" && parts[0] == "documents") return rows(DOCUMENTS).find { it.text("operationId").equals(parts.getOrNull(1), true) }
            ?.let { 200 to detail(it) } ?: (404 to message("Belge bulunamadı."))
        if (parts[0] == "documents" && parts.getOrNull(2) == "cancel") {
            val document = rows(DOCUMENTS).find { it.text("operationId").equals(parts[1], true) } ?: return 404 to message("Belge bulunamadı.")
            if (document.text("isCancelled") == "true") return 409 to message("Belge zaten iptal edilmiş.")
            document.addProperty("isCancelled", true)
            document.addProperty("cancelReason", input.text("reason"))
            return 200 to detail(document)
        }
        val operation = input.text("operationId")
        // A command sent again with the same operation id gets the first receipt.
        (rows(VISITS) + rows(DOCUMENTS)).find { it.text("operationId") == operation && operation.isNotEmpty() }?.let { return 200 to receipt(it) }
        val visits = rows(VISITS).filter { it.text("email") == user.text("email") }
        val kind = if (parts[0] == "visits") parts.getOrNull(1).orEmpty() else parts[0]
        return when (kind) {
            "start" -> {
                if (visits.any { it["departedAtUtc"].isJsonNull }) return 409 to message("Önce açık müşteri ziyaretini bitirin.")
                val visit = JsonObject().apply {
                    addProperty("id", newId()); addProperty("email", user.text("email")); addProperty("operationId", operation)
                    addProperty("startOperationId", operation); add("routeCustomerId", input["routeCustomerId"]); add("customerId", input["customerId"])
                    add("arrivedAtUtc", input["atUtc"]); add("departedAtUtc", JsonNull.INSTANCE); addProperty("isCancelled", false); addProperty("note", "")
                }
                rows(VISITS).add(visit)
                200 to receipt(visit)
            }
            "finish", "cancel" -> {
                val visit = visits.find { it.text("startOperationId").equals(input.text("visitStartOperationId"), true) } ?: return 404 to message("Ziyaret bulunamadı.")
                if (!visit["departedAtUtc"].isJsonNull) return 409 to message("Ziyaret zaten kapalı.")
                visit.add("departedAtUtc", input["atUtc"] ?: com.google.gson.JsonPrimitive(Instant.now().toString()))
                visit.addProperty("isCancelled", kind == "cancel")
                visit.addProperty("note", input.text(if (kind == "cancel") "reason" else "note"))
                200 to receipt(visit)
            }
            "sale", "settled-sale", "collection", "return", "refund", "counts", "surveys" -> {
                // A sale takes from the van no more than it holds now (another sale may have taken it first).
                if (kind.endsWith("sale")) {
                    val van = own(user, rows).getAsJsonArray("stock").map { it.asJsonObject }.filter { it.text("condition") == "1" }
                    input.getAsJsonArray("lines")?.map { it.asJsonObject }.orEmpty().forEach { line ->
                        val held = van.find { it.text("productId") == line.text("productId") }
                        if ((held?.text("quantity")?.toBigDecimal() ?: BigDecimal.ZERO) < (line.text("quantity").toBigDecimalOrNull() ?: BigDecimal.ZERO)) {
                            val refusal = message("Araçta yeterli ${held?.text("productName") ?: "ürün"} yok.")
                            // The refusal is kept (its customer and message) for the rep's resolution to name.
                            rows(BASE + "refusals").add(refusal.deepCopy().apply { addProperty("email", user.text("email")); add("customerId", input["customerId"]); addProperty("operationId", operation) })
                            return 409 to refusal
                        }
                    }
                }
                val document = input.deepCopy().apply {
                    addProperty("id", newId()); addProperty("email", user.text("email")); addProperty("personnelName", user.text("fullName")); addProperty("kind", kind.removePrefix("settled-"))
                    if (!has("documentNumber") && kind != "counts" && kind != "surveys") addProperty("documentNumber", "SF-" + get("id").asString)
                    addProperty("savedAtUtc", Instant.now().toString())
                }
                rows(DOCUMENTS).add(document)
                // The cash it brings joins the rep's cash account.
                cash(kind, document)?.let { amount -> rows("api/v1/business/sales-field/accounts").find { it.text("personnelName") == user.text("fullName") }
                    ?.let { post(it, "Tahsilat", amount, JsonObject().apply { addProperty("description", document.text("collectionNumber").ifEmpty { document.text("documentNumber") }) }) } }
                200 to receipt(document)
            }
            // A record the server refused, taken off the rep's action list: the resolution is kept with the refusal it answers
            // (the rep's unresolved refusal of that customer and message); one that names none is refused.
            "resolve-rejected" -> {
                val refusal = rows(BASE + "refusals").find { it.text("email") == user.text("email") && !it.has("resolvedAtUtc") && it.text("customerId") == input.text("customerId") && it.text("message") == input.text("error") }
                    ?: return 404 to message("Reddedilen kayıt bulunamadı.")
                val resolution = input.deepCopy().apply { addProperty("id", newId()); addProperty("email", user.text("email")); addProperty("resolvedAtUtc", Instant.now().toString()); add("operationId", refusal["operationId"]) }
                refusal.add("resolvedAtUtc", resolution["resolvedAtUtc"])
                rows(BASE + "rejected-resolutions").add(resolution)
                200 to resolution
            }
            else -> 404 to message("Kayıt bulunamadı.")
        }
    }

    // A stored document as the visit's document page reads it: its number, total and whether it may still be cancelled.
    private fun detail(row: JsonObject) = row.deepCopy().apply {
        remove("email")
        addProperty("number", row.text("collectionNumber").takeIf { row.text("kind") == "collection" && it.isNotEmpty() } ?: row.text("documentNumber"))
        addProperty("total", listOf("expectedTotal", "amountTry", "expectedTotalTry").map { row.text(it) }.firstOrNull { it.isNotEmpty() } ?: "0")
        addProperty("canCancel", row.text("isCancelled") != "true")
        addProperty("rowVersion", row.text("savedAtUtc"))
    }

    // The cash a stored document brings in, as the device counts it: a collection's amount, a sale's collected or cash total
    // (payment method 2 moves no cash).
    private fun cash(kind: String, row: JsonObject) = when {
        row.text("paymentMethod") == "2" -> null
        kind == "collection" -> row.text("amountTry")
        kind == "settled-sale" -> row.text("collectedTry")
        kind == "sale" && row.text("cashSale") == "true" -> row.text("expectedTotal")
        else -> null
    }?.toBigDecimalOrNull()?.takeIf { it.signum() != 0 }

    private fun receipt(row: JsonObject) = JsonObject().apply {
        add("id", row["id"]); add("operationId", row["operationId"])
        row["documentNumber"]?.let { add("documentNumber", it) }
    }

    // The rep's own field data, computed from the stored routes, customers, products, stock and visits.
    fun own(user: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject {
        val route = route(user, rows)
        val warehouse = warehouse(user, rows)
        val customers = rows("api/v1/business/customers")
        val products = rows("api/v1/business/products")
        val plans = route?.getAsJsonArray("plans")?.map { it.asJsonObject }.orEmpty()
        val routeCustomers = plans.mapNotNull { plan -> customers.find { it.text("id") == plan.text("customerId") }?.let { plan to it } }
        // Each route customer's balance on its account.
        val balances = routeCustomers.associate { (_, customer) -> customer.text("id") to PartiesCatalogStubs.balance("customer", customer.text("id"), rows) }
        // Sunday is 0 in a plan's dayOrders, as in the route editor.
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul")).dayOfWeek.value % 7
        val account = rows("api/v1/business/sales-field/accounts").find { it.text("personnelName") == user.text("fullName") }
        val ledger = account?.getAsJsonArray("ledger")?.map { it.asJsonObject }.orEmpty()
        // The personnel account's own movements: the debits and credits written on "Personel hesapları".
        val personnel = ledger.filter { it.text("entryType") == "Borç" || it.text("entryType") == "Alacak" }
        val sold = rows(DOCUMENTS).filter { it.text("kind") == "sale" && it.text("isCancelled") != "true" && it.text("warehouseId") == warehouse }
            .flatMap { it.getAsJsonArray("lines")?.map { line -> line.asJsonObject }.orEmpty() }
        return JsonObject().apply {
            addProperty("snapshotAtUtc", Instant.now().toString())
            // The rep's stored documents, whose stock and cash the answer below already holds.
            add("includedVisitOperations", JsonArray().apply { rows(DOCUMENTS).filter { it.text("email") == user.text("email") }.forEach { add(it["operationId"]) } })
            add("route", JsonObject().apply {
                add("route", JsonObject().apply {
                    addProperty("id", route?.text("id").orEmpty()); addProperty("name", route?.text("name").orEmpty()); addProperty("warehouseId", warehouse)
                })
                add("stops", JsonArray().apply {
                    routeCustomers.mapNotNull { (plan, customer) -> plan.getAsJsonArray("dayOrders")?.get(today)?.takeIf { !it.isJsonNull }?.let { it.asInt to customer } }
                        .sortedBy { it.first }.forEach { (order, customer) -> add(JsonObject().apply { add("id", customer["id"]); addProperty("order", order) }) }
                })
            })
            add("account", JsonObject().apply {
                add("cashRegisterId", rows("api/v1/business/cash-registers").firstOrNull()?.get("id") ?: JsonNull.INSTANCE)
                // The cash the rep hands over: the balance of the rep's stored cash account.
                addProperty("personnelName", user.text("fullName"))
                addProperty("cashToDeliverTry", account?.text("cashBalance") ?: "0")
                addProperty("accountBalanceTry", personnel.fold(BigDecimal.ZERO) { sum, it -> sum + it.text("amount").toBigDecimal() })
            })
            // The rep's cash movements: every movement of the rep's cash account, with the balance after it.
            add("cashTransactions", JsonArray().apply {
                var balance = BigDecimal.ZERO
                ledger.forEach { movement ->
                    val amount = movement.text("amount").toBigDecimal()
                    balance += amount
                    add(JsonObject().apply {
                        add("id", movement["id"]); add("date", movement["movementDate"]); addProperty("referenceNumber", "PH-" + movement.text("id"))
                        addProperty("description", listOf(movement.text("entryType"), movement.text("description")).filter { it.isNotBlank() }.joinToString(" · "))
                        addProperty("credit", amount.max(BigDecimal.ZERO)); addProperty("debit", amount.negate().max(BigDecimal.ZERO)); addProperty("runningBalance", balance)
                    })
                }
            })
            add("personnelLedger", JsonArray().apply {
                personnel.forEach { add(JsonObject().apply { add("id", it["id"]); add("date", it["movementDate"]); add("signedAmountTry", it["amount"]); addProperty("note", it.text("description").ifBlank { it.text("entryType") }) }) }
            })
            add("customers", JsonArray().apply {
                routeCustomers.forEach { (_, customer) ->
                    add(JsonObject().apply {
                        add("id", customer["id"]); add("customerId", customer["id"]); add("customerName", customer["name"]); add("customerCode", customer["code"])
                        add("customerTypeName", customer["typeName"]); add("phone", customer["phone"]); addProperty("address", customer.text("address"))
                        addProperty("contactFullName", "${customer.text("firstName")} ${customer.text("lastName")}".trim()); customer["paymentMode"]?.let { add("paymentMode", it) }; addProperty("customerActive", customer.text("isActive") != "false")
                    })
                }
            })
            // The customers' balances on their accounts.
            add("customerFinance", JsonArray().apply {
                routeCustomers.forEach { (_, customer) -> add(JsonObject().apply { add("customerId", customer["id"]); addProperty("balanceTry", balances.getValue(customer.text("id"))) }) }
            })
            add("visitWorkspace", JsonObject().apply {
                add("customers", JsonArray().apply {
                    routeCustomers.forEach { (_, customer) ->
                        val tier = customer.text("classicTier").toIntOrNull() ?: 0
                        val list = rows("api/v1/business/price-lists").find { it.text("id") == customer.text("priceListId") }
                        val used = balances.getValue(customer.text("id")).max(BigDecimal.ZERO)
                        val limit = PartiesCatalogStubs.creditLimit(customer).toBigDecimalOrNull()
                        add(JsonObject().apply {
                            add("customerId", customer["id"]); listOf("paymentTermDays", "creditLimitMode", "taxOffice", "email", "city", "district", "address").forEach { key -> customer[key]?.let { add(key, it) } }; addProperty("invoiceSeriesKind", 101)
                            listOf("Purchase", "Wholesale", "Retail", "Market").getOrNull(tier - 1)?.let { addProperty("priceTier", it) }
                            addProperty("taxNumber", customer.text("taxOrIdentityNumber")); addProperty("priceListName", list?.text("name").orEmpty())
                            // The risk used: what the customer owes on its account.
                            add("creditLimitTry", customer["creditLimitTry"]); addProperty("usedCreditTry", used); add("assets", JsonArray())
                            limit?.let { addProperty("availableCreditTry", it - used) }
                            // Each product at its price on the customer's list (at the customer's tier on a classic list), else its sales price.
                            add("prices", JsonArray().apply { products.forEach { product -> add(JsonObject().apply { add("productId", product["id"]); addProperty("unitPrice", PartiesCatalogStubs.price(list, product.text("id"), tier) ?: product.text("salesPrice")) }) } })
                        })
                    }
                })
                add("products", JsonArray().apply {
                    products.forEach { product ->
                        add(JsonObject().apply {
                            add("id", product["id"]); add("code", product["code"]); add("name", product["name"]); add("vatRate", product["vatRate"])
                            addProperty("type", 1); addProperty("decimalPrecision", 0)
                        })
                    }
                })
            })
            add("stock", JsonArray().apply {
                rows("api/v1/business/stock-lines").filter { it.text("warehouseId") == warehouse }.forEach { line ->
                    val product = products.find { it.text("id") == line.text("productId") } ?: return@forEach
                    val out = sold.filter { it.text("productId") == line.text("productId") }.fold(BigDecimal.ZERO) { sum, it -> sum + (it.text("quantity").toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                    add(JsonObject().apply {
                        add("productId", line["productId"]); add("condition", line["condition"]); addProperty("quantity", line.text("quantity").toBigDecimal() - out)
                        add("productCode", product["code"]); add("productName", product["name"]); addProperty("decimalPrecision", 0)
                    })
                }
            })
            add("history", JsonArray().apply { rows(VISITS).filter { it.text("email") == user.text("email") }.forEach { add(it.deepCopy().apply { remove("email") }) } })
            add("visitDocuments", JsonArray().apply { rows(DOCUMENTS).filter { it.text("email") == user.text("email") }.forEach { add(it.deepCopy().apply { remove("email") }) } })
            val documents = rows(DOCUMENTS).filter { it.text("email") == user.text("email") && it.text("isCancelled") != "true" }
            // The rep's sales, returnable less what the stored returns took back of each line.
            add("returnSources", JsonArray().apply {
                documents.filter { it.text("kind") == "sale" }.forEach { sale ->
                    add(JsonObject().apply {
                        add("id", sale["id"]); add("customerId", sale["customerId"]); add("documentNumber", sale["documentNumber"]); addProperty("date", sale.text("savedAtUtc"))
                        addProperty("currencyCode", "TRY"); addProperty("exchangeRate", 1)
                        add("lines", JsonArray().apply {
                            sale.getAsJsonArray("lines")?.forEachIndexed { index, element ->
                                val line = element.asJsonObject
                                val id = sale.text("id").toLong() * 100 + index + 1
                                val taken = documents.filter { it.text("kind") == "return" && it.text("sourceInvoiceId") == sale.text("id") }
                                    .flatMap { it.getAsJsonArray("lines")?.map { l -> l.asJsonObject }.orEmpty() }.filter { it.text("sourceInvoiceLineId") == id.toString() }
                                    .fold(BigDecimal.ZERO) { sum, it -> sum + (it.text("quantity").toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                                val product = products.find { it.text("id") == line.text("productId") }
                                add(JsonObject().apply {
                                    addProperty("id", id); add("productId", line["productId"]); add("productCode", line["productCode"]); add("productName", line["productName"])
                                    add("unitSymbol", line["unitSymbol"]); add("quantity", line["quantity"]); add("unitPrice", line["expectedUnitPrice"])
                                    addProperty("vatRate", product?.text("vatRate")?.ifEmpty { null } ?: "0"); addProperty("decimalPrecision", 0); addProperty("type", 1)
                                    addProperty("returnableQuantity", (line.text("quantity").toBigDecimalOrNull() ?: BigDecimal.ZERO) - taken)
                                })
                            }
                        })
                    })
                }
            })
            // The rep's returns with what is left of each to pay back in cash.
            add("cashReturns", JsonArray().apply {
                documents.filter { it.text("kind") == "return" }.forEach { row ->
                    val paid = documents.filter { it.text("kind") == "refund" && it.text("returnId") == row.text("id") }
                        .fold(BigDecimal.ZERO) { sum, it -> sum + (it.text("amountTry").toBigDecimalOrNull() ?: BigDecimal.ZERO) }
                    add(JsonObject().apply {
                        add("id", row["id"]); add("customerId", row["customerId"]); add("returnNumber", row["documentNumber"]); add("operationId", row["operationId"])
                        add("refund", JsonObject().apply { addProperty("remainingReturnTry", (row.text("expectedTotalTry").toBigDecimalOrNull() ?: BigDecimal.ZERO) - paid) })
                    })
                }
            })
            // The active field surveys of the rep's route, and the answers the rep already sent.
            add("surveys", JsonArray().apply {
                rows("api/v1/business/sales-field/surveys").filter { it.text("isActive") != "false" && route != null && it.text("routeId") == route.text("id") }.forEach { survey ->
                    add(JsonObject().apply {
                        listOf("id", "name", "version", "startDate", "endDate", "questions").forEach { key -> survey[key]?.let { add(key, it) } }
                        add("target", JsonObject().apply { add("stage", survey["stage"]); add("required", survey["required"]); add("customerIds", survey["customerIds"] ?: JsonArray()) })
                    })
                }
            })
            add("surveyResponses", JsonArray().apply {
                documents.filter { it.text("kind") == "surveys" }.forEach { add(JsonObject().apply { add("surveyId", it["surveyId"]); add("visitStartOperationId", it["visitStartOperationId"]) }) }
            })
        }
    }

    private fun route(user: JsonObject, rows: (String) -> MutableList<JsonObject>): JsonObject? {
        val personnel = rows("api/v1/business/sales-field/personnel").find { it.text("text") == user.text("fullName") }?.text("value")
        return rows("api/v1/business/sales-field/routes").find { it.text("personnelId") == personnel && it.text("isActive") != "false" }
    }

    /** The rep's van: the warehouse of the rep's route, else the first vehicle warehouse. */
    fun warehouse(user: JsonObject, rows: (String) -> MutableList<JsonObject>): String = route(user, rows)?.text("warehouseId")?.takeIf { it.isNotEmpty() }
        ?: rows("api/v1/business/warehouses").find { it.text("type") == "3" }?.text("id").orEmpty()

    /** A survey's file (satis-saha/anketler/...): the customer template, or a survey's answers as a workbook. */
    fun surveyFile(path: String, rows: (String) -> MutableList<JsonObject>): ByteArray {
        val survey = Regex("satis-saha/anketler/(\\d+)/sonuclar.xlsx").matchEntire(path)?.groupValues?.get(1)
        val answers = rows(DOCUMENTS).filter { survey != null && it.text("kind") == "surveys" && it.text("surveyId") == survey }.map { row ->
            JsonObject().apply { add("customerId", row["customerId"]); add("atUtc", row["atUtc"]); addProperty("answers", row["answers"]?.toString().orEmpty()) }
        }
        return ReportExportStub.file(answers.ifEmpty { listOf(JsonObject().apply { addProperty(if (survey == null) "customerCode" else "customerId", "") }) }, "excel")
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
