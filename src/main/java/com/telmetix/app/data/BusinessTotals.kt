/*
 * Derives offline document figures from the products in a packet: snapshots copies the VAT rate of
 * each product the lines reference, and total sums a create or update document's lines into one
 * grand total. Both match each line's productId against the same product list, so a missing or
 * repeated id throws, and total checks its result against a fixed range.
 */
package com.telmetix.app.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

object BusinessTotals {

    /** Kalemlerdeki urunlerin KDV oranini kopya olarak toplar; fiyat ve indirim alinmaz. */
    fun snapshots(packet: JsonObject, body: JsonObject): JsonArray {
        val products = OfflineBusiness.source(packet, "products")
        // Lines that share a productId yield one snapshot, in order of first appearance.
        return JsonArray().apply { body.getAsJsonArray("lines")
            .map { it.asJsonObject["productId"].asLong }.distinct().forEach { productId ->
                val product = products.single { it["id"].asLong == productId }
                add(JsonObject().apply {
                    addProperty("productId", productId)
                    // The deep copy keeps the snapshot apart from the product source's JSON tree;
                    // a missing vatRate throws IllegalStateException.
                    add("vatRate", checkNotNull(product["vatRate"]).deepCopy())
                })
            }
        }
    }

    fun total(packet: JsonObject, kind: String, body: JsonObject): BigDecimal? {
        // For example, "sales-invoices.update" gives the module "sales-invoices".
        val module = kind.substringBefore('.')
        val total = when {
            // Any action other than create or update has no total.
            !kind.endsWith(".create") && !kind.endsWith(".update") -> return null
            module in setOf("sales-orders", "sales-invoices", "purchase-invoices",
                "service-parts", "sales-returns") && body.has("lines") -> {
                    val products = OfflineBusiness.source(packet, "products")
                    body.getAsJsonArray("lines").sumOf { element ->
                        val line = element.asJsonObject
                        // Only purchase-invoices maps to "purchase" and only sales-returns to
                        // "sales"; orders, sales invoices and service parts get null and read the
                        // manual price and discount fields.
                        val fieldPrefix = when {
                            kind.startsWith("purchase-") -> "purchase"
                            kind.startsWith("sales-returns") -> "sales"
                            else -> null
                        }
                        val product = products.single {
                            it["id"].asLong == line["productId"].asLong
                        }
                        val vatRate = product["vatRate"]?.asBigDecimal
                            ?: error("Ürünün KDV bilgisi eksik; verileri yenileyin.")
                        // Every line needs quantity, its price and discount fields and
                        // vatEntryMode; a missing one fails when read.
                        val quantity = line["quantity"].asBigDecimal
                        val priceField = when(fieldPrefix) {
                            "purchase" -> "unitPriceExcludingVat"
                            "sales" -> "unitPrice"
                            else -> "manualUnitPrice"
                        }
                        var price = line[priceField].asBigDecimal
                        val discountField = if (fieldPrefix == "purchase") "discountRate" else "manualDiscountRate"
                        val discount = line[discountField].asBigDecimal
                        val vatMode = line["vatEntryMode"].asInt
                        val withVat = vatMode == 2
                        // Entry mode 1 zeroes the line's VAT for purchases, sales returns and
                        // sales invoices; other modules keep the product rate.
                        val vatRateForLine = if (
                            (fieldPrefix == "purchase" || fieldPrefix == "sales" ||
                                kind.startsWith("sales-invoices")) && vatMode == 1
                        ) BigDecimal.ZERO else vatRate
                        // Mode 2 prices include VAT: 118 at rate 18 becomes 118 / 1.18 = 100.
                        if (withVat) price = price.divide(
                            BigDecimal.ONE + vatRate.movePointLeft(2), 28, RoundingMode.HALF_UP)
                        // Sales returns take the discount off the unit price here, so the net step
                        // below skips it; a purchase price without VAT stays unrounded.
                        if (fieldPrefix == "sales") {
                            price = (price * (BigDecimal.ONE - discount.movePointLeft(2))).roundScale(4)
                        } else if (withVat || fieldPrefix != "purchase")
                            price = price.roundScale(4)
                        val gross = quantity * price
                        // For a sales order, quantity 2, price 100, discount 10 and rate 18 give
                        // net 180.00, VAT 32.40 and a line total of 212.40.
                        val net = (gross * if (fieldPrefix == "sales") BigDecimal.ONE
                        else BigDecimal.ONE - discount.movePointLeft(2)).roundScale(2)
                        // Kalem KDV'si, kalem icin gecerli KDV oraniyla net tutardan hesaplanir.
                        val vat = (net * vatRateForLine).movePointLeft(2).roundScale(2)
                        // Satis faturasinda manuel indirim tutari kalemin KDV dahil tutarindan dusulur.
                        if (kind.startsWith("sales-invoices") && line["manualDiscountAmount"] != null &&
                            !line["manualDiscountAmount"].isJsonNull) {
                            // A manual amount replaces the discount rate: 200.00 plus 36.00 VAT
                            // minus an amount of 10 gives 226.00.
                            val grossLine = (quantity * price).roundScale(2)
                            (grossLine + (grossLine * vatRateForLine)
                                .movePointLeft(2).roundScale(2) -
                                line["manualDiscountAmount"].asBigDecimal)
                        } else net + vat
                    }.let {
                        // Satis faturasinda belge indirimi toplamdan dusulur.
                        val documentDiscount = if (kind.startsWith("sales-invoices"))
                            body["documentDiscountAmount"]?.asBigDecimal ?: BigDecimal.ZERO
                        else BigDecimal.ZERO
                        // Empty lines sum to zero, which passes the range check.
                        val subtotal = it - documentDiscount
                        // Toplam ve kurla cevrilmis tutari islem sinirini asmamalidir.
                        if (subtotal < BigDecimal.ZERO ||
                            subtotal > BigDecimal("999999999999") ||
                            subtotal * (body["exchangeRate"]?.asBigDecimal ?: BigDecimal.ONE) >
                                BigDecimal("999999999999"))
                            // The limit holds before and after the exchange rate, which defaults
                            // to 1; 500000000000 at rate 3 throws.
                            throw IllegalArgumentException("Belge toplamı işlem sınırını aşıyor.")
                        subtotal
                    }
                }
            else -> return null
        }
        return total
    }

    /**
     * Rounds half-up, so 0.125 becomes 0.13 at the default scale of 2.
     */
    private fun BigDecimal.roundScale(scale: Int = 2): BigDecimal =
        setScale(scale, RoundingMode.HALF_UP)
}
