package com.telmetix.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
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

    private fun waitForText(text: String, timeout: Long = 60_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // Clicks only once the node is there and enabled: a click on a screen still loading (busy) is lost.
    private fun click(text: String) {
        val node = hasText(text) and isEnabled()
        compose.waitUntil(60_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(node).performClick()
    }

    // CR-1: a cashier signs in, takes the day's data ("Veri al") and starts the day.
    private fun startDay() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("kasiyer@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kasa.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForText("Veri al")
        click("Veri al")
        waitForText("Güne başla")
        click("Güne başla")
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
        click("Hızlı müşteri ekle")
        val field = hasSetTextAction() and hasAnyAncestor(hasTestTag("cashier.customer.form"))
        compose.onAllNodes(field)[0].performTextInput("0532")
        click("Kaydet")
        waitForText("Geçerli bir telefon numarası girin.")
        compose.onAllNodes(field)[0].performTextInput(" 111 22 33")
        compose.onNode(field and hasText("Unvan")).performTextInput("Deniz Kırtasiye")
        click("Kaydet")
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
        click("Tahsilat ekranına geç")
        waitForText("12,00 TL")
        click("Satışı tamamla")
        waitForText("Satış tamamlandı")
        compose.onNodeWithText("KS-", substring = true).assertExists()
    }

    // CR-5: a basket priced with a campaign is reserved, shown as a hold, and its stock released.
    @Test
    fun campaignPricedBasketIsReservedAndReleased() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        click("Tahsilat ekranına geç")
        waitForText("11,36 TL")
        click("Vazgeç")
        click("Ayrılmış teklifle devam et")
        waitForText("Ayrılan satış")
        click("Stoğu serbest bırak")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Ayrılan satış", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    // CR-7: a parked basket leaves the screen and comes back.
    @Test
    fun parkedBasketComesBack() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        click("Sonra")
        waitForText("Geri al")
        compose.onNodeWithText("Ürün eklemek için barkodu okutun.").assertExists()
        click("Geri al")
        waitForText("Sepet · 1 adet")
    }

    // CR-8 and CR-6: after a sale, the history lists it and opens its receipt, at the campaign price it was quoted.
    @Test
    fun historyListsTheSale() {
        startDay()
        add("EKM")
        waitForText("Sepet · 1 adet")
        click("Tahsilat ekranına geç")
        waitForText("Satışı tamamla")
        click("Satışı tamamla")
        waitForText("Satış tamamlandı")
        openHistory()
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
        waitForText(today)
        compose.onAllNodes(hasText(today, substring = true))[0].performClick()
        waitForText("Ekmek")
        waitForText("11,36")
        compose.onNodeWithText("12,63", substring = true).assertDoesNotExist()
    }

    private fun openHistory() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("cashier.route.menu")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("cashier.route.menu").performClick()
        click("Geçmiş")
    }

    private fun sellAndOpenTheSale(code: String) {
        startDay()
        add(code)
        waitForText("Sepet · 1 adet")
        click("Tahsilat ekranına geç")
        waitForText("Satışı tamamla")
        click("Satışı tamamla")
        waitForText("Satış tamamlandı")
        click("Detay")
    }

    // CR-9: cancelling needs a reason; the cancelled sale shows as such in the history.
    @Test
    fun cancelledSaleShowsInTheHistory() {
        sellAndOpenTheSale("SU05")
        waitForText("Su 0,5 L")
        compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("İptal"))
        click("İptal")
        waitForText("İptal nedeni seçin")
        compose.onNodeWithText("Satışı iptal et").assertIsNotEnabled()
        click("İptal nedeni seçin")
        click("Müşteri vazgeçti")
        click("Satışı iptal et")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Satışı iptal et")).fetchSemanticsNodes().isEmpty() }
        click("Kapat")
        openHistory()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("İptal")).fetchSemanticsNodes().isNotEmpty() }
    }

    // CR-10: a return above the sold quantity is refused; within it a return draft is saved, posted, and its cash paid
    // back (not more than the return is worth).
    @Test
    fun returnDraftIsSavedWithinTheSoldQuantity() {
        sellAndOpenTheSale("EKM")
        waitForText("Ekmek")
        compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("İade"))
        click("İade")
        waitForText("İade edilebilir")
        val quantity = hasSetTextAction() and hasText("İade miktarı")
        compose.onNode(quantity).performTextInput("2")
        compose.onNode(hasSetTextAction() and hasText("İade nedeni", substring = true)).performTextInput("Bayat")
        click("İade taslağı kaydet")
        waitForText("Ekmek için iade miktarını kontrol edin.")
        compose.onNode(quantity).performTextClearance()
        compose.onNode(quantity).performTextInput("1")
        click("İade taslağı kaydet")
        waitForText("kaydedildi. Satış İadeleri ekranından kesinleştirilebilir.")
        compose.onNode(hasText("Kapat") and hasAnyAncestor(hasAnyDescendant(hasText("kesinleştirilebilir", substring = true)))).performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("Kesinleştir")) }.isSuccess }
        click("Kesinleştir")
        click("Onayla")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("Para İadesi")) }.isSuccess }
        click("Para İadesi")
        val amount = hasSetTextAction() and hasText("Geri ödenen tutar")
        compose.waitUntil(60_000) { compose.onAllNodes(amount).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(amount).performTextInput("20")
        click("Geri öde")
        waitForText("Geri ödeme tutarı iade tutarını aşamaz.")
        compose.onNode(amount).performTextClearance()
        compose.onNode(amount).performTextInput("11,36")
        click("Geri öde")
        compose.waitUntil(60_000) { compose.onAllNodes(amount).fetchSemanticsNodes().isEmpty() }
    }

    // CR-11 and CR-1: the day's count is saved and sent; the day can't start again while it waits for review.
    @Test
    fun whenTheDayEndsTheCountWaitsForReview() {
        startDay()
        click("Günü bitir")
        waitForText("Kapanış Önizleme")
        compose.onNode(hasSetTextAction() and hasText("Sayılan nakit")).performTextInput("100")
        click("Kaydet")
        waitForText("Veri gönder")
        click("Veri gönder")
        waitForText("Veri al")
        click("Veri al")
        waitForText("Güne başla")
        click("Güne başla")
        waitForText("Gün sonu sayımı yönetici onayı bekliyor.")
    }
}
