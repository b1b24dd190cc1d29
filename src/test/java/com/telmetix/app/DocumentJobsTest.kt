package com.telmetix.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Document jobs through MainActivity and App against the stand-in: a document typed into the form
// is found in its list with the total the server computed, and its detail moves it on.
@RunWith(RobolectricTestRunner::class)
class DocumentJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    // The detail and the form are lazy lists: scrolls until text is there (the document loads and reloads after each action).
    private fun waitInDetail(text: String, list: String = "document.detail") = compose.waitUntil(30_000) {
        runCatching { compose.onNodeWithTag(list).performScrollToNode(hasText(text)) }.isSuccess
    }

    // A screen whose lazy list has no tag: scrolls its one scrollable list until text is there.
    private fun waitInScreen(text: String) = compose.waitUntil(30_000) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun waitFor(tag: String) = compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(title: String) {
        waitFor("login.submit")
        compose.onNodeWithTag("login.email").performTextReplacement("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextReplacement("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
        waitFor("documents.list")
    }

    private fun pick(label: String, choice: String) {
        compose.onNodeWithText(label).performClick()
        compose.onAllNodes(hasText(choice)).onLast().performClick()
    }

    // Opens the list's row with that total (each test types its own quantity, so its document is told apart).
    private fun waitInList(total: String) =
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithTag("documents.list").performScrollToNode(hasText(total, substring = true)) }.isSuccess }

    private fun openRow(total: String) {
        waitInList(total)
        compose.onAllNodes(hasText(total, substring = true)).onFirst().performClick()
    }

    // Fills a new document: the customer, one line (two units unless told) at the automatic price, then saves.
    private fun createWithOneLine(party: String = "Müşteri", choice: String = "M0001 · Yıldız Market", number: String? = null, direct: Boolean = false, quantity: String = "2", product: String = "U0001 · Maden Suyu 200 ml", awaitList: Boolean = true) {
        compose.onNodeWithTag("documents.new").performClick()
        if (direct) compose.onNodeWithText("Doğrudan iade").performClick()
        waitForText(party)
        pick(party, choice)
        number?.let { compose.onNodeWithText("Tedarikçi fatura no").performTextReplacement(it) }
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        pick("Ürün", product)
        compose.onNodeWithTag("line.quantity").performTextReplacement(quantity)
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        if (awaitList) waitFor("documents.list")
    }

    // DO-1, DO-2: a new order is listed with the server's number and total, and opens with its line.
    @Test
    fun newSalesOrderIsListedAndOpens() {
        openModule("Satış siparişleri")
        createWithOneLine()
        waitForText("SIP-", substring = true)
        compose.onAllNodes(hasText("36,00", substring = true)).onFirst().assertExists()
        openRow("36,00")
        waitInDetail("Maden Suyu 200 ml")
    }

    // DO-2 checks: saving an order without lines shows the app's own message.
    @Test
    fun orderWithoutLinesIsRefused() {
        openModule("Satış siparişleri")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitInDetail("En az bir ürün ekleyin.", "document.form")
    }

    // DO-8, DO-9, DO-10: a new invoice (default warehouse and register) is listed, then issued from its detail.
    @Test
    fun newSalesInvoiceIsListedAndIssued() {
        openModule("Satış faturaları")
        createWithOneLine()
        waitForText("FAT-", substring = true)
        openRow("36,00")
        waitInDetail("Faturayı kes")
        compose.onNodeWithText("Faturayı kes").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("İşlendi")
    }

    // DO-5, DO-6, DO-7: a new delivery note on the default warehouse is listed, then posted from its detail.
    @Test
    fun newDeliveryIsListedAndPosted() {
        openModule("Satış irsaliyeleri")
        createWithOneLine()
        waitForText("IRS-", substring = true)
        openRow("36,00")
        waitInDetail("İrsaliyeyi işle")
        compose.onNodeWithText("İrsaliyeyi işle").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("İşlendi")
    }

    // DO-12, DO-14, DO-15: a direct return is listed, then cancelled from its detail.
    @Test
    fun directReturnIsListedAndCancelled() {
        openModule("Satış iadeleri")
        createWithOneLine(direct = true)
        waitForText("IAD-", substring = true)
        openRow("36,00")
        waitInDetail("Belgeyi iptal et")
        compose.onNodeWithText("Belgeyi iptal et").performClick()
        compose.onNodeWithText("İptal et").performClick()
        waitInDetail("İptal")
    }

    // DO-20, DO-21: a collection into the default register is listed with its amount.
    @Test
    fun newCollectionIsListedWithItsAmount() {
        openModule("Tahsilatlar")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        pick("Müşteri", "M0001 · Yıldız Market")
        compose.onNodeWithTag("document.form").performScrollToNode(hasTestTag("document.amount"))
        compose.onNodeWithTag("document.amount").performTextReplacement("250")
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitFor("documents.list")
        waitForText("THS-", substring = true)
        compose.onAllNodes(hasText("250,00", substring = true)).onFirst().assertExists()
    }

    // DO-16, DO-17: a purchase invoice with the supplier's number is listed under that number.
    @Test
    fun newPurchaseInvoiceIsListedUnderItsNumber() {
        openModule("Alış faturaları")
        createWithOneLine("Tedarikçi", "T0001 · Anadolu Gıda", number = "AG-778")
        waitForText("AG-778")
        compose.onNodeWithText("Anadolu Gıda").assertExists()
    }

    // DO-3, DO-4: an order approved from its detail is turned into a delivery note and shows as fulfilled.
    @Test
    fun approvedOrderTurnsIntoDelivery() {
        openModule("Satış siparişleri")
        createWithOneLine(quantity = "5")
        waitForText("SIP-", substring = true)
        openRow("90,00")
        waitInDetail("Siparişi onayla")
        compose.onNodeWithText("Siparişi onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("Onaylı")
        waitInDetail("İrsaliyeye")
        compose.onNodeWithText("İrsaliyeye").performClick()
        waitInDetail("Karşılandı")
    }

    // DO-4: an approved order taken over line by line on the source-document screen makes a delivery note.
    @Test
    fun approvedOrderConfirmedIntoDeliveryOnSourceScreen() {
        openModule("Satış siparişleri")
        createWithOneLine(quantity = "6")
        waitForText("SIP-", substring = true)
        openRow("108,00")
        waitInDetail("Siparişi onayla")
        compose.onNodeWithText("Siparişi onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("İrsaliyeyi kesinleştir")
        compose.onNodeWithText("İrsaliyeyi kesinleştir").performClick()
        waitForText("Siparişten satış irsaliyesi")
        waitInScreen("Maden Suyu 200 ml")
        waitInScreen("Kesinleştir")
        compose.onNodeWithText("Kesinleştir").performClick()
        compose.onAllNodes(hasText("Kesinleştir")).onLast().performClick()
        waitInScreen("Oluşturulan kaydı aç")
        compose.onNodeWithText("Oluşturulan kaydı aç").performClick()
        waitInDetail("İrsaliyeyi işle")
    }

    // DO-22, DO-23, DO-24: a new quotation priced by the server is saved, then the customer's approval is recorded and listed.
    @Test
    fun newQuotationIsSavedAndApproved() {
        waitFor("login.submit")
        compose.onNodeWithTag("login.email").performTextReplacement("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextReplacement("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextReplacement("SAT03")
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText("Satış teklifleri")
        compose.onNodeWithText("Satış teklifleri").performClick()
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("Yeni Teklif").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Yeni Teklif").performClick()
        waitForText("Cari")
        pick("Cari", "Yıldız Market")
        waitInScreen("Ürün ekle")
        pick("Ürün ekle", "U0001 · Maden Suyu 200 ml")
        waitInScreen("Önizle ve onayla")
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("Önizle ve onayla").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Önizle ve onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitForText("18,00 TRY")
        compose.onNodeWithText("Onayla").performClick()
        compose.onNode(hasSetTextAction() and hasText("Ad Soyad")).performTextReplacement("Mehmet Kaya")
        compose.onNodeWithText("Kaydet").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Onay kaydet")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Geri").performClick()
        waitForText("Yıldız Market - Onaylandı")
    }

    // DO-13: a return from an issued invoice is held to the returnable quantity, then listed with its total.
    @Test
    fun returnFromInvoiceIsListed() {
        openModule("Satış faturaları")
        createWithOneLine(quantity = "3")
        waitForText("FAT-", substring = true)
        openRow("54,00")
        waitInDetail("Faturayı kes")
        compose.onNodeWithText("Faturayı kes").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("İşlendi")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("documents.list")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Satış iadeleri"))
        compose.onNodeWithText("Satış iadeleri").performClick()
        waitFor("documents.list")
        compose.onNodeWithTag("documents.new").performClick()
        compose.onNodeWithText("Faturadan döndür").performClick()
        waitForText("Kaynak fatura")
        compose.onNodeWithText("Kaynak fatura").performClick()
        compose.onAllNodes(hasText("FAT-", substring = true)).onLast().performClick()
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithTag("return.form").performScrollToNode(hasTestTag("return.quantity")) }.isSuccess }
        compose.onNodeWithTag("return.quantity").performTextReplacement("4")
        waitInDetail("İade miktarı iade edilebilir miktarı aşamaz.", "return.form")
        compose.onNodeWithTag("return.quantity").performTextReplacement("1")
        compose.onNodeWithTag("return.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitFor("documents.list")
        waitInList("18,00")
    }

    // DO-29: the invoice's link goes to the system share sheet with the document's message.
    @Test
    fun invoiceLinkIsHandedToShareSheet() {
        openModule("Satış faturaları")
        createWithOneLine(quantity = "4")
        waitForText("FAT-", substring = true)
        openRow("72,00")
        waitInDetail("WhatsApp / paylaş")
        compose.onNodeWithText("WhatsApp / paylaş").performClick()
        waitForText("Belgeyi paylaş")
        compose.onNodeWithText("Belgeyi paylaş").performClick()
        compose.waitUntil(30_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val shared = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("numaralı belgeniz"))
    }

    // DO-19: a purchase return typed into the form is listed under the return number the server gave it.
    @Test
    fun newPurchaseReturnIsListed() {
        openModule("Alış iadeleri")
        createWithOneLine("Tedarikçi", "T0001 · Anadolu Gıda")
        waitForText("ALI-", substring = true)
    }

    // DO-11: after a new invoice is saved, its service product's line is ticked and saved as the customer's asset.
    @Test
    fun invoiceLineBecomesCustomerAsset() {
        openModule("Satış faturaları")
        createWithOneLine(quantity = "1", product = "U0005 · Kombi Cihazı", awaitList = false)
        waitForText("Müşteri varlıkları")
        compose.onNode(isToggleable()).performClick()
        compose.onAllNodes(hasText("Kaydet")).onLast().performClick()
        waitFor("documents.list")
        waitInList("200,00")
    }
}
