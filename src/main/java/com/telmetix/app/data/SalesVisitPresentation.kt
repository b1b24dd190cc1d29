/*
 * Merges visit commands that are still queued on the device into figures built from a server
 * snapshot: stock change per product, cash register change, customer balance, returnable
 * quantities, refund ceilings and a cash statement. Every calculation starts from pending(), which
 * keeps sale, collection, return and refund commands that are not superseded or rejected and whose
 * operationId is not yet listed in the snapshot. The other functions then fold amounts out of
 * those command bodies. The top-level readers are lenient: a missing or wrongly typed value reads
 * as empty text, 0, false, an empty object or an empty list, so an absent amount counts as zero.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

object SalesVisitPresentation {
    /**
     * Accepts only unsigned digits with at most one dot or comma followed by more digits, so
     * signs, exponents and a leading or trailing separator are rejected.
     */
    private val decimalPattern = Regex("^[0-9]+(?:[.,][0-9]+)?$")
    private val makeDecimalMax = BigDecimal("999999999")

    /**
     * Blank input counts as zero, while malformed, over-limit or too-precise input gives null;
     * precision is clamped to 0..6.
     */
    fun number(text: String, precision: Int): BigDecimal? {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return BigDecimal.ZERO
        if (!decimalPattern.matches(trimmed)) return null
        val normalized = trimmed.replace(',', '.')
        val value = normalized.toBigDecimalOrNull() ?: return null
        if (value > makeDecimalMax) return null
        // Scale is checked after trailing zeros are stripped. For example, "1,250" with precision
        // 2 becomes 1.25 (scale 2) and is accepted, but the returned value keeps scale 3. "100"
        // strips to scale -2, which is raised to 0.
        if (value.stripTrailingZeros().scale().coerceAtLeast(0) > precision.coerceIn(0, 6)) return null
        return value
    }

    /**
     * HALF_UP at two places: 2.345 becomes 2.35 and 2.344 becomes 2.34.
     */
    fun round(v: BigDecimal): BigDecimal = v.setScale(2, RoundingMode.HALF_UP)

    fun total(q: BigDecimal, p: BigDecimal, vat: BigDecimal): BigDecimal {
        val net = round(q.multiply(p))
        // Tax is computed on the already rounded net. Example: q=3, p=1.335 gives net 4.005,
        // rounded to 4.01. With vat 18, 4.01×18=72.18, divided by 100 and rounded to scale 2 gives
        // 0.72, so the total is 4.73.
        val tax = round(net.multiply(vat).divide(BigDecimal(100)))
        return net.add(tax)
    }

    /**
     * Display label for a command kind, also used in the descriptions built by cashView; any other
     * kind is returned unchanged.
     */
    fun label(kind: String): String = when (kind) {
        "sale" -> "Satış"
        "collection" -> "Tahsilat"
        "return" -> "Satış iadesi"
        "refund" -> "Nakit iade"
        "survey" -> "Anket"
        else -> kind
    }

    // Commands that are still active and not yet included in the visit snapshot.
    fun pending(data: JsonObject, commands: List<JsonObject>): List<JsonObject> {
        // Operation ids are lower-cased on both sides, so the match ignores case; a missing array
        // means nothing is included yet.
        val included = data.getAsJsonArray("includedVisitOperations")
            ?.map { it.asString.lowercase() }
            ?.toSet()
            ?: emptySet()
        return commands.filter {
            // Survey commands and any other kinds are never pending.
            it.sText("kind") in setOf("sale", "collection", "return", "refund") &&
                !it.sBool("superseded") &&
                !it.sBool("rejected") &&
                it.sObject("body").sText("operationId").lowercase() !in included
        }
    }

    /**
     * Only sale and return commands whose warehouseId equals the route's warehouseId count. Line
     * quantities for the product are summed per command, so a sale of 3 and a return of 1 give -2.
     */
    fun stockDelta(data: JsonObject, commands: List<JsonObject>, product: Long): BigDecimal =
        pending(data, commands)
            .filter { operation ->
                operation.sText("kind") in setOf("sale", "return") &&
                    operation.sObject("body").sId("warehouseId") ==
                        data.sObject("route").sObject("route").sId("warehouseId")
            }
            .fold(BigDecimal.ZERO) { carried, operation ->
                val quantity = operation.sObject("body").sRows("lines")
                    .filter { it.sId("productId") == product }
                    .fold(BigDecimal.ZERO) { value, line -> value.add(line.sDecimal("quantity")) }
                if (operation.sText("kind") == "return") carried.add(quantity) else carried.subtract(quantity)
            }

    /**
     * With a paymentMethod key, collectedTry is taken as given. Without it, a non-cash sale
     * collected nothing and a cash sale is taken to have collected its full expectedTotal.
     */
    fun saleCollected(body: JsonObject): BigDecimal = when {
        body.has("paymentMethod") -> body.sDecimal("collectedTry")
        !body.sBool("cashSale") -> BigDecimal.ZERO
        else -> body.sDecimal("expectedTotal")
    }

    // Payment method 2 does not move cash.
    private fun saleCash(body: JsonObject): BigDecimal =
        if (body.sId("paymentMethod") == 2L) BigDecimal.ZERO else saleCollected(body)

    /**
     * Same rule as saleCash: payment method 2 gives no cash movement.
     */
    private fun collectionCash(body: JsonObject): BigDecimal =
        if (body.sId("paymentMethod") == 2L) BigDecimal.ZERO else body.sDecimal("amountTry")

    /**
     * Counts only commands for the account's cash register. Returns add nothing and refunds
     * subtract, so a 100 cash sale plus a 30 refund gives 70.
     */
    fun cashDelta(data: JsonObject, commands: List<JsonObject>): BigDecimal =
        pending(data, commands)
            .filter {
                it.sObject("body").sId("cashRegisterId") ==
                    data.sObject("account").sId("cashRegisterId")
            }
            .fold(BigDecimal.ZERO) { carried, operation ->
                val body = operation.sObject("body")
                carried.add(
                    when (operation.sText("kind")) {
                        "sale" -> saleCash(body)
                        "collection" -> collectionCash(body)
                        "refund" -> body.sDecimal("amountTry").negate()
                        else -> BigDecimal.ZERO
                    }
                )
            }

    /**
     * Starts from the snapshot balance. A command belongs to the customer if its customerId
     * matches, or if its routeCustomerId equals the customer's id.
     */
    fun balance(data: JsonObject, commands: List<JsonObject>, customer: JsonObject): BigDecimal {
        val finance = data.sRows("customerFinance").firstOrNull {
            it.sId("customerId") == customer.sId("customerId")
        }
        var value = finance?.sDecimal("balanceTry") ?: BigDecimal.ZERO
        pending(data, commands).filter {
            val body = it.sObject("body")
            body.sId("customerId") == customer.sId("customerId") || body.sId("routeCustomerId") == customer.sId("id")
        }.forEach { operation ->
            val body = operation.sObject("body")
            value = value.add(
                when (operation.sText("kind")) {
                    "sale" -> body.sDecimal("expectedTotal").subtract(saleCollected(body))
                    "collection" -> body.sDecimal("amountTry").negate()
                    "return" -> body.sDecimal("expectedTotalTry").negate()
                    "refund" -> body.sDecimal("amountTry")
                    else -> BigDecimal.ZERO
                }
            )
        }
        return value
    }

    /**
     * Subtracts quantities already in pending returns for this invoice line.
     */
    fun returnable(source: JsonObject, line: JsonObject, data: JsonObject, commands: List<JsonObject>): BigDecimal {
        val carried = pending(data, commands)
            .filter { it.sText("kind") == "return" && it.sObject("body").sId("sourceInvoiceId") == source.sId("id") }
            .flatMap { it.sObject("body").sRows("lines") }
            .filter { it.sId("sourceInvoiceLineId") == line.sId("id") }
            .fold(BigDecimal.ZERO) { value, returnLine -> value.add(returnLine.sDecimal("quantity")) }
        // Floored at zero: returnable 5 with 2 pending gives 3, and with 7 pending gives 0.
        return line.sDecimal("returnableQuantity").subtract(carried).max(BigDecimal.ZERO)
    }

    /**
     * Because && binds tighter than ||, this matches either by a positive server id or by
     * operationId ignoring case.
     */
    fun matchesReturn(row: JsonObject, body: JsonObject): Boolean =
        row.sId("id") > 0L && body.sId("returnId") == row.sId("id") ||
            row.sText("operationId").isNotEmpty() && body.sText("returnOperationId").equals(row.sText("operationId"), true)

    fun refundMaximum(row: JsonObject, customer: JsonObject, data: JsonObject, commands: List<JsonObject>, cash: BigDecimal): BigDecimal {
        val carried = pending(data, commands)
            .filter { it.sText("kind") == "refund" && matchesReturn(row, it.sObject("body")) }
            .fold(BigDecimal.ZERO) { value, operation -> value.add(operation.sObject("body").sDecimal("amountTry")) }
        // Only a negative balance (a credit owed to the customer) allows a refund; balance -80
        // gives a limit of 80.
        val customerRefundLimit = balance(data, commands, customer).negate().max(BigDecimal.ZERO)
        val eligible = cash.min(customerRefundLimit)
        // With cash 200, limit 80, remainingReturnTry 100 and 30 already pending, the result is
        // min(80, 70) = 70.
        return eligible.min(row.sObject("refund").sDecimal("remainingReturnTry").subtract(carried)).max(BigDecimal.ZERO)
    }

    fun cashView(original: JsonObject, data: JsonObject, commands: List<JsonObject>): JsonObject {
        var cash = original.sDecimal("balance")
        // Works on a deep copy, so the caller's statement object is not changed.
        val result = original.deepCopy()
        val rows = original.sRows("transactions").toMutableList()
        pending(data, commands).forEachIndexed { index, operation ->
            val body = operation.sObject("body")
            // Skips commands for another cash register, matching the filter in cashDelta.
            if (body.sId("cashRegisterId") != data.sObject("account").sId("cashRegisterId")) return@forEachIndexed
            val amount = when (operation.sText("kind")) {
                "sale" -> saleCash(body)
                "collection" -> collectionCash(body)
                "refund" -> body.sDecimal("amountTry").negate()
                else -> return@forEachIndexed
            }
            // Zero movements, such as payment method 2, get no row.
            if (amount.signum() == 0) return@forEachIndexed
            // Rows follow pending order, so each runningBalance includes every earlier pending
            // amount.
            cash = cash.add(amount)
            rows.add(
                JsonObject().apply {
                    // The index counts every pending command, including skipped ones, so these ids
                    // are distinct but can have gaps.
                    addProperty("id", 9_000_000_000_000_000L + index)
                    // Falls back to the first 10 characters of atUtc when date is empty.
                    addProperty("date", body.sText("date").ifEmpty { body.sText("atUtc").take(10) })
                    // The status text depends on the command's ack flag.
                    addProperty("description", "${label(operation.sText("kind"))} · ${if (operation.sBool("ack")) "Güncelleme bekleniyor" else "Gönderim bekliyor"}")
                    addProperty("referenceNumber", "CİHAZ-${body.sText("operationId").take(8)}")
                    // A negative amount goes to debit as a positive number: -30 gives debit 30 and
                    // credit 0.
                    addProperty("debit", amount.negate().max(BigDecimal.ZERO))
                    addProperty("credit", amount.max(BigDecimal.ZERO))
                    addProperty("runningBalance", cash)
                    addProperty("currencyCode", "TRY")
                }
            )
        }
        // The final balance equals the last appended row's runningBalance, or the original balance
        // if no row was added.
        result.addProperty("balance", cash)
        result.add("transactions", jsonRows(rows))
        return result
    }
}

/**
 * JSON null, objects and arrays all read as empty text.
 */
fun JsonObject.sText(key: String): String = this[key]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
/**
 * Non-numeric or missing values read as 0.
 */
fun JsonObject.sId(key: String): Long = sText(key).toLongOrNull() ?: 0
/**
 * Any parse failure is caught and returns zero.
 */
fun JsonObject.sDecimal(key: String): BigDecimal = runCatching { this[key]?.takeUnless { it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO }.getOrDefault(BigDecimal.ZERO)
/**
 * Anything that is not a primitive reads as false.
 */
fun JsonObject.sBool(key: String): Boolean = this[key]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
/**
 * Elements that are not objects are dropped instead of failing.
 */
fun JsonObject.sRows(key: String): List<JsonObject> = this[key]?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf { row -> row.isJsonObject }?.asJsonObject }.orEmpty()
/**
 * Returns a new empty object when the key is missing, so chained reads never hit null.
 */
fun JsonObject.sObject(key: String): JsonObject = this[key]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
fun jsonRows(rows: List<JsonObject>): JsonArray = JsonArray().apply { rows.forEach { add(it as JsonElement) } }
/**
 * Alias of sId.
 */
fun JsonObject.sLong(key: String): Long = sId(key)
fun JsonObject.sArray(key: String): List<JsonObject> = sRows(key)
// The same readers called with the row as first argument.
@JvmName("sTextOf") fun sText(obj: JsonObject, key: String): String = obj.sText(key)
@JvmName("sIdOf") fun sId(obj: JsonObject, key: String): Long = obj.sId(key)
@JvmName("sLongOf") fun sLong(obj: JsonObject, key: String): Long = obj.sId(key)
@JvmName("sDecimalOf") fun sDecimal(obj: JsonObject, key: String): BigDecimal = obj.sDecimal(key)
@JvmName("sBoolOf") fun sBool(obj: JsonObject, key: String): Boolean = obj.sBool(key)
@JvmName("sRowsOf") fun sRows(obj: JsonObject, key: String): List<JsonObject> = obj.sRows(key)
/**
 * A null object gives an empty list.
 */
@JvmName("sArrayOf") fun sArray(obj: JsonObject?, key: String): List<JsonObject> = obj?.sRows(key).orEmpty()
@JvmName("sObjectOf") fun sObject(obj: JsonObject, key: String): JsonObject = obj.sObject(key)
