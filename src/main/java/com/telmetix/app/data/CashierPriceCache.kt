/*
 * Prices a basket offline from cached offers and stock quantities, failing when the stock epoch
 * differs or a line lacks an unexpired offer. The returned quote holds the basket copy stamped
 * with total, offer tokens and sale date.
 */
package com.telmetix.app.data

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.ZoneId

data class CashierPriceCache(
    val offers: Map<Long, CashierPriceOffer>,
    val quantities: Map<Long, BigDecimal?>,
    val stockEpoch: String,
) {
    fun quote(
        basket: CashierBasket,
        reserved: Map<Long, Int>,
        stockEpoch: String,
        date: String = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString(),
    ): CashierQuote {
        check(this.stockEpoch == stockEpoch) { "Satış stokları bağlantı varken eşitleyin." }
        // validTo is compared as text against date, which orders correctly only when both use the
        // same yyyy-MM-dd form.
        val lines = basket.lines.map { line ->
            val offer = offers[line.productId]?.takeIf { it.validTo >= date }
                ?: error("Bu ürün veya ödeme yöntemi için geçerli çevrimdışı fiyat yok. Fiyatları eşitleyin.")
            val quantity = BigDecimal.valueOf(line.quantity.toLong())
            // Example: unit 10.12345 rounds to 10.1235; times 3 gives 30.3705, rounded to 30.37; a
            // vatRate of 20 gives 607.40, moved to 6.0740, rounded to 6.07; line total 36.44.
            val preTax = offer.unitPrice.setScale(4, RoundingMode.HALF_UP)
                .multiply(quantity).setScale(2, RoundingMode.HALF_UP)
            val vat = preTax.multiply(offer.vatRate).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
            // Unknown stock counts as available; otherwise the stock must cover this line plus reservations.
            val available = quantities[line.productId]?.let {
                it >= quantity.add(BigDecimal.valueOf((reserved[line.productId] ?: 0).toLong()))
            } ?: true
            CashierQuotedLine(line.productId, preTax + vat, available)
        }
        val total = lines.fold(BigDecimal.ZERO) { sum, line -> sum + line.lineTotal }
        // With no settlement parts the check is skipped; otherwise at least two parts must sum to
        // the total, and compareTo ignores scale, so 10.0 matches 10.00.
        basket.settlementParts?.let { parts ->
            check(parts.size >= 2 && parts.fold(BigDecimal.ZERO) { sum, part -> sum + part.amount }.compareTo(total) == 0) {
                "Ödeme payları çevrimdışı fiyat toplamıyla eşleşmiyor."
            }
        }
        return CashierQuote(
            grandTotal = total,
            lines = lines,
            offlineBasket = basket.copy(
                expectedTotal = total,
                lines = basket.lines.map { it.copy(offlinePriceToken = offers.getValue(it.productId).token) },
                offlineSaleDate = date,
            ),
            settlementParts = basket.settlementParts,
        )
    }
}
