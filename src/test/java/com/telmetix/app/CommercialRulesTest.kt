/*
 * Unit checks for the commercial form rules, run on plain inputs without any screen. A
 * CommercialField, built by a small helper, is passed with a map of typed values to
 * campaignProblem, loyaltyProblem or contractFieldProblem, each returning the message shown for
 * that field or null when it passes. commercialInput turns fields and values into a JSON body and
 * reports problems through a callback. Contract checks also cover price rows, the price-list rule
 * and the save click. Review push paths are parsed into SocialReviewTarget.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.google.gson.JsonNull
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.app.data.MobileSessionScope
import java.math.BigDecimal
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

// Input checks the campaign (CO-5), loyalty (CO-6) and contract (CO-7) forms rest on.
class CommercialRulesTest {
    /**
     * Builds a field whose label defaults to its key, so messages that name the field read the key
     * unless a label is given.
     */
    private fun field(key: String, kind: String = "text", label: String = key, value: String = "") =
        CommercialField(key, label, kind, value, null, null)

    @Test
    fun campaignFieldsAreRequiredLimitedAndDated() {
        // Blank-only text counts as empty, so the required message is used; 81 characters breaks
        // the 80-character limit for campaign codes.
        assertEquals("Kod alanını doldurun.", campaignProblem(field("code", label = "Kod"), mapOf("code" to "  ")))
        assertEquals("Kod en fazla 80 karakter olabilir.", campaignProblem(field("code", label = "Kod"), mapOf("code" to "K".repeat(81))))
        assertEquals("Üç harfli para birimi kodu girin.", campaignProblem(field("currencyCode"), mapOf("currencyCode" to "TL")))
        // Month 13 makes the date invalid; an end date one day before the start is refused with
        // both messages joined, while the same day for start and end passes.
        assertEquals("Geçerli bir tarih girin.", campaignProblem(field("startsOn", "date"), mapOf("startsOn" to "2026-13-01")))
        val ends = field("endsOn", "date")
        assertEquals(
            "Geçerli bir bitiş tarihi girin. Başlangıç tarihinden önce olamaz.",
            campaignProblem(ends, mapOf("startsOn" to "2026-06-02", "endsOn" to "2026-06-01")),
        )
        assertNull(campaignProblem(ends, mapOf("startsOn" to "2026-06-01", "endsOn" to "2026-06-01")))
        // An exponent form such as "1e3" is not accepted as a decimal.
        assertEquals("Oran alanına geçerli bir sayı girin.", campaignProblem(field("value", "decimal", "Oran"), mapOf("value" to "1e3")))
    }

    @Test
    fun commercialInputSendsTypedValuesAndStopsAtTheFirstBadNumber() {
        val problems = mutableListOf<String>()
        // Shows how values are typed in the body: " 12,50 " is trimmed and its comma read as the
        // decimal point, giving 12.50; a toggle's "true" becomes a boolean; an unset choice
        // becomes JSON null; and unset text becomes an empty string.
        val body = commercialInput(
            listOf(field("value", "decimal"), field("active", "toggle", value = "true"), field("branch", "choice"), field("note")),
            mapOf("value" to " 12,50 ", "active" to "true"),
        ) { problems += it }!!
        assertEquals(BigDecimal("12.50"), body.get("value").asBigDecimal)
        assertEquals(true, body.get("active").asBoolean)
        assertEquals(JsonNull.INSTANCE, body.get("branch"))
        assertEquals("", body.get("note").asString)
        // Both the choice and the decimal are bad here, yet the call returns null and only the
        // first field's message reaches the callback.
        assertNull(commercialInput(listOf(field("branch", "choice", "Şube"), field("value", "decimal")), mapOf("branch" to "x", "value" to "y")) { problems += it })
        assertEquals(listOf("Şube alanını kontrol edin."), problems)
    }

    @Test
    fun loyaltyAmountsAndDatesAreChecked() {
        // Names are limited to 160 characters.
        assertEquals("Ad en fazla 160 karakter olabilir.", loyaltyProblem(field("name"), mapOf("name" to "A".repeat(161))))
        // A value with seven decimals made only of trailing zeros passes, while 0,0000001 is
        // refused with the positive-amount message, as is zero.
        assertNull(loyaltyProblem(field("pointValue", "decimal"), mapOf("pointValue" to "2.5000000")))
        assertEquals(
            "Puan için geçerli ve pozitif bir tutar girin.",
            loyaltyProblem(field("pointValue", "decimal", "Puan"), mapOf("pointValue" to "0,0000001")),
        )
        assertEquals(
            "Kazanım için geçerli ve pozitif bir tutar girin.",
            loyaltyProblem(field("rewardPerHundred", "decimal", "Kazanım"), mapOf("rewardPerHundred" to "0")),
        )
        assertEquals(
            "Bitiş tarihi başlangıç tarihinden önce olamaz.",
            loyaltyProblem(field("endsOn", "date"), mapOf("startsOn" to "2026-02-01", "endsOn" to "2026-01-31")),
        )
        // With no values at all, a date field gets the required message that uses its label.
        assertEquals("Bitiş alanını doldurun.", loyaltyProblem(field("endsOn", "date", "Bitiş"), emptyMap()))
        assertEquals("Üç harfli para birimi kodu girin.", loyaltyProblem(field("currencyCode"), mapOf("currencyCode" to "TRYY")))
        assertEquals("Geçerli bir tarih girin.", loyaltyProblem(field("startsOn", "date"), mapOf("startsOn" to "2026-02-30")))
    }

    @Test
    fun contractFieldsAndPriceRowsAreChecked() {
        // A customer id that is not a number asks for a customer, and a payment term must be
        // between 0 and 3650 days; an empty term is allowed.
        assertEquals("Müşteri seçin.", contractFieldProblem(field("customerId", label = "Müşteri"), mapOf("customerId" to "abc")))
        assertEquals("Vade için 0 ile 3650 arasında gün girin.", contractFieldProblem(field("paymentTermDays"), mapOf("paymentTermDays" to "3651")))
        assertNull(contractFieldProblem(field("paymentTermDays"), mapOf("paymentTermDays" to "")))
        assertEquals("Kod en fazla 50 karakter olabilir.", contractFieldProblem(field("code", label = "Kod"), mapOf("code" to "K".repeat(51))))
        // Only ISO dates are read; "01.02.2026" is refused.
        assertEquals("Geçerli bir tarih girin.", contractFieldProblem(field("startsOn", "date"), mapOf("startsOn" to "01.02.2026")))
        assertEquals(
            "Bitiş tarihi başlangıç tarihinden önce olamaz.",
            contractFieldProblem(field("endsOn", "date", "Bitiş"), mapOf("startsOn" to "2026-02-01", "endsOn" to "2026-01-31")),
        )
        // A row with a blank product and no price raises no problem, a price without a product
        // does, and a product already in the set of used ids is a duplicate. Unit prices allow
        // four decimals but not five.
        assertNull(contractPriceProblem(ContractPrice(" ", ""), emptySet()))
        assertEquals("Ürün seçin.", contractPriceProblem(ContractPrice("", "12"), emptySet()))
        assertEquals("Aynı ürün için birden fazla sabit fiyat girilemez.", contractPriceProblem(ContractPrice("5", "12"), setOf(5L)))
        assertEquals("Geçerli bir KDV hariç birim fiyat girin.", contractPriceProblem(ContractPrice("5", "1,23456"), emptySet()))
        assertNull(contractPriceProblem(ContractPrice("5", "1,2345"), emptySet()))
    }

    // CO-7: the price list rule needs a list, a term or a price row; a save stops at a price row whose amount is
    // not a plain decimal ("1E+3" passes the row check) before anything is sent.
    @Test
    fun contractSaveNeedsTermsAndPlainPrices() {
        val values = mutableStateOf(mapOf("priceListId" to "", "paymentTermDays" to ""))
        val prices = mutableStateOf(listOf(ContractPrice("", "")))
        // The price-list rule passes once a price list, a term or a row with a product is given.
        assertEquals("Fiyat listesi, vade veya sabit ürün fiyatı girin.", fieldProblem(values, prices, field("priceListId")))
        prices.value = listOf(ContractPrice("5", "1E+3"))
        assertNull(fieldProblem(values, prices, field("priceListId")))
        assertNull(contractPriceProblem(prices.value[0], emptySet()))
        val error = mutableStateOf<String?>(null)
        val list = mutableStateOf<ContractList?>(null)
        // The error state is read right after the call, so the row is refused inside the click
        // itself, before any work starts in the scope.
        SaveContractClick(
            null, -1, CoroutineScope(EmptyCoroutineContext), ContractForm(7, 0, 1, null, "K", emptyList(), emptyList(), emptyList()),
            mutableStateOf(0), error, mutableStateOf(null), LazyListState(), values, prices, MobileSessionScope(1, 1, "u"), "",
            mutableStateOf<ContractDestination>(ContractDestination.List), mutableIntStateOf(0), list, mutableStateOf(false), mutableStateOf(false),
        )()
        assertEquals("Kontrat fiyat satırında ürün ve geçerli birim fiyat birlikte girilmelidir.", error.value)
    }

    // CO-2: only a review path with a UUID draft and a positive revision opens an approval.
    @Test
    fun socialReviewTargetIsReadFromItsPath() {
        val id = "6d1f5c2e-3b7a-4c8e-9f01-2a3b4c5d6e7f"
        // Parsing yields the draft id and revision only for this path shape with a UUID and a
        // revision above zero.
        assertEquals(SocialReviewTarget(id, 3), SocialReviewTarget.parse("/yonetim/sosyal-medya/$id/onay/3"))
        assertNull(SocialReviewTarget.parse("/yonetim/sosyal-medya/$id/onay/0"))
        assertNull(SocialReviewTarget.parse("/yonetim/sosyal-medya/12/onay/3"))
        assertNull(SocialReviewTarget.parse("/servis/fisler/$id"))
    }
}
