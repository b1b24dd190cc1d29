package com.telmetix.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cashier's jobs, from sign-in as a user of type Cashier, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CashierJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, timeout: Long = 30_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // CR-1: a cashier signs in, takes the day's data ("Veri al") and starts the day.
    private fun startDay() {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("kasiyer@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kasa.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForText("Veri al")
        compose.onNodeWithText("Veri al").performClick()
        waitForText("Güne başla")
        compose.onNodeWithText("Güne başla").performClick()
        waitForText("Günü bitir")
    }

    private fun add(code: String) {
        compose.onNodeWithTag("cashier.barcode").performTextInput(code)
        compose.onNodeWithTag("cashier.barcode").performImeAction()
    }

    @Test
    fun startDayOpensTheBasketWithTheDefaults() {
        startDay()
        waitForText("Ürün eklemek için barkodu okutun.")
        compose.onNodeWithTag("cashier.barcode").assertIsEnabled()
    }

    // CR-3: a quick customer needs a valid phone; once saved it is the sale's customer.
    @Test
    fun quickCustomerBecomesTheSalesCustomer() {
        startDay()
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Hızlı müşteri ekle"))
        compose.onNodeWithText("Hızlı müşteri ekle").performClick()
        val field = hasSetTextAction() and hasAnyAncestor(hasTestTag("cashier.customer.form"))
        compose.onAllNodes(field)[0].performTextInput("0532")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Geçerli bir telefon numarası girin.")
        compose.onAllNodes(field)[0].performTextInput(" 111 22 33")
        compose.onNode(field and hasText("Unvan")).performTextInput("Deniz Kırtasiye")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Seçili müşteri")
        waitForText("Deniz Kırtasiye")
    }

    // CR-2: a typed code adds its product, a second time one more; an unknown code is refused.
    @Test
    fun typedCodeAddsTheProduct() {
        startDay()
        add("SU05")
        waitForText("Sepet · 1 adet")
        add("8690000000017")
        waitForText("Sepet · 2 adet")
        add("YOK-1")
        waitForText("Ürün bulunamadı.")
        compose.onNodeWithContentDescription("Ürün ara").performClick()
        compose.onNode(hasSetTextAction() and hasText("Ürün adı, kod veya barkod")).performTextInput("çay")
        waitForText("Çay 500 g")
        compose.onNodeWithText("Çay 500 g", substring = true).performClick()
        waitForText("Sepet · 3 adet")
    }

    // CR-4 and CR-6: the basket is priced on the stand-in and the cash sale completes.
    @Test
    fun paymentCompletesTheSale() {
        startDay()
        add("SU05")
        waitForText("Sepet · 1 adet")
        compose.onNodeWithText("Tahsilat ekranına geç").performClick()
        waitForText("12,00 TL")
        compose.onNodeWithText("Satışı tamamla").performClick()
        waitForText("Satış tamamlandı")
        compose.onNodeWithText("KS-", substring = true).assertExists()
    }

    // CR-5: a basket priced with a campaign is reserved, shown as a hold, and its stock released.
    @Test
    fun campaignPricedBasketIsReservedAndReleased() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        compose.onNodeWithText("Tahsilat ekranına geç").performClick()
        waitForText("11,36 TL")
        compose.onNodeWithText("Vazgeç").performClick()
        compose.onNodeWithText("Ayrılmış teklifle devam et").performClick()
        waitForText("Ayrılan satış")
        compose.onNodeWithText("Stoğu serbest bırak").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Ayrılan satış", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    // CR-7: a parked basket leaves the screen and comes back.
    @Test
    fun parkedBasketComesBack() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        compose.onNodeWithText("Sonra").performClick()
        waitForText("Geri al")
        compose.onNodeWithText("Ürün eklemek için barkodu okutun.").assertExists()
        compose.onNodeWithText("Geri al").performClick()
        waitForText("Sepet · 1 adet")
    }

    // CR-8: after a sale, the history lists it and opens its receipt.
    @Test
    fun historyListsTheSale() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        compose.onNodeWithText("Tahsilat ekranına geç").performClick()
        waitForText("Satışı tamamla")
        compose.onNodeWithText("Satışı tamamla").performClick()
        waitForText("Satış tamamlandı")
        compose.onNodeWithTag("cashier.route.menu").performClick()
        compose.onNodeWithText("Geçmiş").performClick()
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
        waitForText(today)
        compose.onAllNodes(hasText(today, substring = true))[0].performClick()
        waitForText("Ekmek")
    }

    private fun sellAndOpenTheSale(code: String) {
        startDay()
        add(code)
        waitForText("Sepet · 1 adet")
        compose.onNodeWithText("Tahsilat ekranına geç").performClick()
        waitForText("Satışı tamamla")
        compose.onNodeWithText("Satışı tamamla").performClick()
        waitForText("Satış tamamlandı")
        compose.onNodeWithText("Detay").performClick()
    }

    // CR-9: cancelling needs a reason; the cancelled sale shows as such in the history.

    // CR-10: a return above the sold quantity is refused; within it a return draft is saved.
    @Test
    fun returnDraftIsSavedWithinTheSoldQuantity() {
        sellAndOpenTheSale("EKM")
        waitForText("Ekmek")
        compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("İade"))
        compose.onNodeWithText("İade").performClick()
        waitForText("İade edilebilir")
        val quantity = hasSetTextAction() and hasText("İade miktarı")
        compose.onNode(quantity).performTextInput("2")
        compose.onNode(hasSetTextAction() and hasText("İade nedeni", substring = true)).performTextInput("Bayat")
        compose.onNodeWithText("İade taslağı kaydet").performClick()
        waitForText("Ekmek için iade miktarını kontrol edin.")
        compose.onNode(quantity).performTextClearance()
        compose.onNode(quantity).performTextInput("1")
        compose.onNodeWithText("İade taslağı kaydet").performClick()
        waitForText("kaydedildi. Satış İadeleri ekranından kesinleştirilebilir.")
    }

    // CR-11 and CR-1: the day's count is saved and sent; the day can't start again while it waits for review.
    @Test
    fun whenTheDayEndsTheCountWaitsForReview() {
        startDay()
        compose.onNodeWithText("Günü bitir").performClick()
        waitForText("Kapanış Önizleme")
        compose.onNode(hasSetTextAction() and hasText("Sayılan nakit")).performTextInput("100")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Veri gönder")
        compose.onNodeWithText("Veri gönder").performClick()
        waitForText("Veri al")
        compose.onNodeWithText("Veri al").performClick()
        waitForText("Güne başla")
        compose.onNodeWithText("Güne başla").performClick()
        waitForText("Gün sonu sayımı yönetici onayı bekliyor.")
    }
}
