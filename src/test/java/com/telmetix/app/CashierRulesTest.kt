/*
 * Tests cashier rules without the screen: quoting a basket from an offline price cache, counting
 * up a row when a product is added again, and refusing to restore a parked basket. Refusals are
 * checked by the thrown exception's message, caught through refusal. Product 501 and a cache built
 * for "epoch-1" are shared fixtures.
 */
package com.telmetix.app

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import com.telmetix.app.data.CashierBasket
import com.telmetix.app.data.CashierLine
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierOptions
import com.telmetix.app.data.CashierPaymentPart
import com.telmetix.app.data.CashierPriceCache
import com.telmetix.app.data.CashierPriceOffer
import com.telmetix.app.data.CashierQuote
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CashierRulesTest {
    private val water = CashierOption(501, "Su", "SU05", null)
    /**
     * Holds one offer and one stock figure of 3, both keyed by product 501, and is valid only for
     * "epoch-1".
     */
    private val cache = CashierPriceCache(
        mapOf(501L to CashierPriceOffer(501, BigDecimal("10.12345"), BigDecimal("20"), "r1", "2099-12-31", "t1")),
        mapOf(501L to BigDecimal("3")),
        "epoch-1",
    )

    /**
     * Fixes every other basket field, so each test varies only its lines and settlement parts.
     */
    private fun basket(vararg lines: CashierLine, parts: List<CashierPaymentPart>? = null) =
        CashierBasket(601, 701, 801, 1, null, lines.toList(), settlementParts = parts)

    /**
     * Returns null when the block completes, so a failed assertion shows the missing refusal.
     */
    private fun refusal(block: () -> Unit): String? = runCatching(block).exceptionOrNull()?.message

    // CR-4 offline: net price rounded to 4 places, line to 2, VAT added; reservations count against stock; refusals use the app's texts.
    @Test
    fun offlinePriceCacheQuotesAndRefuses() {
        // Net 10.12345 at four places, times 3, gives 30.37 at two places; adding 20% VAT gives
        // 36.444, shown as 36.44.
        val quote = cache.quote(basket(CashierLine(501, 3)), mapOf(501L to 1), "epoch-1", "2026-12-16")
        assertEquals(BigDecimal("36.44"), quote.grandTotal)
        // Three are asked, but the stock of 3 less the one reservation leaves 2.
        assertFalse(quote.lines.single().stockSufficient)
        assertEquals("t1", quote.offlineBasket?.lines?.single()?.offlinePriceToken)
        // The epoch passed here differs from the cache's own, so stock is refused before any
        // pricing.
        assertEquals("Satış stokları bağlantı varken eşitleyin.", refusal { cache.quote(basket(CashierLine(501, 1)), emptyMap(), "epoch-2") })
        // Product 502 has no offer in the cache.
        assertEquals(
            "Bu ürün veya ödeme yöntemi için geçerli çevrimdışı fiyat yok. Fiyatları eşitleyin.",
            refusal { cache.quote(basket(CashierLine(502, 1)), emptyMap(), "epoch-1") },
        )
        // These parts sum to 10, while one unit is worth about 12.14 with VAT.
        val parts = listOf(CashierPaymentPart("a", 1, BigDecimal("5"), 801), CashierPaymentPart("b", 2, BigDecimal("5"), null))
        assertEquals("Ödeme payları çevrimdışı fiyat toplamıyla eşleşmiyor.", refusal { cache.quote(basket(CashierLine(501, 1), parts = parts), emptyMap(), "epoch-1") })
    }

    // CR-2: a product added again counts up and drops the quote; a row stops at 9,999.
    @Test
    fun addingAProductCountsUpAndStopsAtTheLimit() {
        // The row starts one below the 9,999 limit.
        val rows = mutableStateOf(listOf(CashierRow(water, 9_998)))
        val quote = mutableStateOf<CashierQuote?>(CashierQuote(BigDecimal.ONE, emptyList()))
        val error = mutableStateOf<String?>(null)
        // Counting up also drops the held quote.
        addProduct(rows, quote, error, water)
        assertEquals(9_999, rows.value.single().quantity)
        assertEquals(null, quote.value)
        // At the limit the quantity stays and only the error is set.
        addProduct(rows, quote, error, water)
        assertEquals(9_999, rows.value.single().quantity)
        assertEquals("Bir üründen en fazla 9.999 adet eklenebilir.", error.value)
    }

    // CR-7: a parked basket whose register is no longer offered is not restored.
    @Test
    fun parkedBasketWithAGoneRegisterIsRefused() {
        // Only 701 and 802 are offered; the parked basket names 801.
        val available = CashierOptions(listOf(CashierOption(701, "Depo", null, true)), listOf(CashierOption(802, "Kasa 2", null, true)), null, 701, 802, true, true)
        val rows = mutableStateOf(emptyList<CashierRow>())
        val restore = RestoreSavedBasket(
            available, CashierParkedBasket(listOf(CashierRow(water)), null, 701, 801, 1), mutableStateOf(null), rows,
            mutableStateOf(null), mutableLongStateOf(0), mutableLongStateOf(0), mutableIntStateOf(1), mutableStateOf(null), mutableStateOf(""), mutableStateOf(null),
        )
        // restore is a suspend call, so runBlocking runs it.
        assertEquals("Bekleyen sepetin kasa veya deposu artık kullanılamıyor.", refusal { runBlocking { restore() } })
        // A refusal leaves the rows untouched.
        assertEquals(emptyList<CashierRow>(), rows.value)
    }
}
