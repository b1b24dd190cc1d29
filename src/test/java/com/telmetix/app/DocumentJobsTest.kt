package com.telmetix.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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

    // Fills a new document: the customer, one line of two units at the automatic price, then saves.
    private fun createWithOneLine(party: String = "Müşteri", choice: String = "M0001 · Yıldız Market", number: String? = null) {
        compose.onNodeWithTag("documents.new").performClick()
        waitForText(party)
        pick(party, choice)
        number?.let { compose.onNodeWithText("Tedarikçi fatura no").performTextReplacement(it) }
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        pick("Ürün", "U0001 · Maden Suyu 200 ml")
        compose.onNodeWithTag("line.quantity").performTextReplacement("2")
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitFor("documents.list")
    }

    // DO-1, DO-2: a new order is listed with the server's number and total, and opens with its line.
    @Test
    fun newSalesOrderIsListedAndOpens() {
        openModule("Satış siparişleri")
        createWithOneLine()
        waitForText("SIP-", substring = true)
        compose.onAllNodes(hasText("36,00", substring = true)).onFirst().assertExists()
        compose.onAllNodes(hasText("SIP-", substring = true)).onLast().performClick()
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
        compose.onAllNodes(hasText("FAT-", substring = true)).onLast().performClick()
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
        compose.onAllNodes(hasText("IRS-", substring = true)).onLast().performClick()
        waitInDetail("İrsaliyeyi işle")
        compose.onNodeWithText("İrsaliyeyi işle").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("İşlendi")
    }

    // DO-12, DO-14, DO-15: a direct return is listed, then cancelled from its detail.
    @Test
    fun directReturnIsListedAndCancelled() {
        openModule("Satış iadeleri")
        createWithOneLine()
        waitForText("IAD-", substring = true)
        compose.onAllNodes(hasText("IAD-", substring = true)).onLast().performClick()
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
        createWithOneLine()
        waitForText("SIP-", substring = true)
        compose.onAllNodes(hasText("SIP-", substring = true)).onLast().performClick()
        waitInDetail("Siparişi onayla")
        compose.onNodeWithText("Siparişi onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("Onaylı")
        waitInDetail("İrsaliyeye")
        compose.onNodeWithText("İrsaliyeye").performClick()
        waitInDetail("Karşılandı")
    }
}
