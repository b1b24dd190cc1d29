package com.telmetix.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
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
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor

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
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    // The detail and the form are lazy lists: scrolls until text is there (the document loads and reloads after each action).
    private fun waitInDetail(text: String, list: String = "document.detail") = compose.waitUntil(60_000) {
        runCatching { compose.onNodeWithTag(list).performScrollToNode(hasText(text)) }.isSuccess
    }

    // A screen whose lazy list has no tag: scrolls its one scrollable list until text is there.
    private fun waitInScreen(text: String) = compose.waitUntil(60_000) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun waitFor(tag: String) = compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun signIn() {
        waitFor("login.submit")
        compose.onNodeWithTag("login.email").performTextReplacement("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextReplacement("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitFor("home")
    }

    private fun openModule(title: String) {
        signIn()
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
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("documents.list").performScrollToNode(hasText(total, substring = true)) }.isSuccess }

    private fun openRow(total: String) {
        waitInList(total)
        compose.onAllNodes(hasText(total, substring = true)).onFirst().performClick()
    }

    // Waits for the exact node, then clicks it.
    private fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    // Saves a new document with one line, then opens it from its list by its total.
    private fun createAndOpen(prefix: String, total: String, quantity: String = "2") {
        createWithOneLine(quantity = quantity)
        waitForText(prefix, substring = true)
        openRow(total)
    }

    // A detail action with its confirmation, then the status it leads to.
    private fun advance(action: String, result: String, confirm: String = "Onayla") {
        waitInDetail(action)
        compose.onNodeWithText(action).performClick()
        click(confirm)
        waitInDetail(result)
    }

    // Answers the system file picker the app just opened with a file of that name (what the app writes to it goes to saved).
    private fun answerPicker(name: String, bytes: ByteArray = byteArrayOf(1, 2, 3), saved: OutputStream? = null) {
        val shadow = shadowOf(compose.activity)
        compose.waitUntil(60_000) { shadow.peekNextStartedActivityForResult() != null }
        val uri = Uri.parse("content://com.telmetix.test/$name")
        shadowOf(compose.activity.contentResolver).apply {
            registerInputStream(uri, ByteArrayInputStream(bytes))
            saved?.let { registerOutputStream(uri, it) }
            setCursor(uri, object : BaseCursor() {
                override fun moveToFirst() = true
                override fun getString(columnIndex: Int) = name
                override fun close() {}
            })
        }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    // Opens the module of that code from "Tüm modüller" (its path goes through ManagementScreen).
    private fun openCode(code: String, title: String) {
        signIn()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        click(title)
    }

    private fun openQuotations() {
        openCode("SAT03", "Satış teklifleri")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Yeni Teklif").assertIsEnabled() }.isSuccess }
    }

    // A line of that product and quantity at the automatic price, added on the open form.
    private fun addLine(product: String = "U0001 · Maden Suyu 200 ml", quantity: String = "2", price: String? = null) {
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        pick("Ürün", product)
        compose.onNodeWithTag("line.quantity").performTextReplacement(quantity)
        price?.let { compose.onNodeWithTag("line.price").performTextReplacement(it) }
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
    }

    private fun save(awaitList: Boolean = true) {
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        if (awaitList) waitFor("documents.list")
    }

    // Fills a new document: the customer, one line (two units unless told) at the automatic price, then saves.
    private fun createWithOneLine(party: String = "Müşteri", choice: String = "M0001 · Yıldız Market", number: String? = null, direct: Boolean = false, quantity: String = "2", product: String = "U0001 · Maden Suyu 200 ml", awaitList: Boolean = true, price: String? = null) {
        compose.onNodeWithTag("documents.new").performClick()
        if (direct) compose.onNodeWithText("Doğrudan iade").performClick()
        waitForText(party)
        pick(party, choice)
        number?.let {
            compose.onNodeWithTag("document.form").performScrollToNode(hasText("Tedarikçi fatura no"))
            compose.onNodeWithText("Tedarikçi fatura no").performTextReplacement(it)
        }
        addLine(product, quantity, price)
        save(awaitList)
    }

    // DO-1, DO-2: a new order is listed with the server's number and total, and opens with its line.
    @Test
    fun newSalesOrderIsListedAndOpens() {
        openModule("Satış siparişleri")
        createAndOpen("SIP-", "36,00")
        waitInDetail("Maden Suyu 200 ml")
    }

    // DO-30: the form a saved document opens in for correction (here from its detail's "Düzenle") saves the added line back.
    @Test
    fun savedOrderIsCorrected() {
        openModule("Satış siparişleri")
        createAndOpen("SIP-", "36,00")
        waitInDetail("Düzenle")
        compose.onNodeWithText("Düzenle").performClick()
        waitInDetail("Miktar: 2", "document.form")
        addLine(quantity = "3")
        save()
        waitInList("90,00")
    }

    // DO-2 checks: saving an order without lines shows the app's own message.
    @Test
    fun orderWithoutLinesIsRefused() {
        openModule("Satış siparişleri")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        save(awaitList = false)
        waitInDetail("En az bir ürün ekleyin.", "document.form")
    }

    // DO-8, DO-9, DO-10: a new invoice (default warehouse and register) is listed, then issued from its detail.
    @Test
    fun newSalesInvoiceIsListedAndIssued() {
        openModule("Satış faturaları")
        createAndOpen("FAT-", "36,00")
        advance("Faturayı kes", "İşlendi")
    }

    // DO-9: a line of a saved invoice edited with its pencil replaces that line, and the saved total follows.
    @Test
    fun invoiceLineEditedWithItsPencil() {
        openModule("Satış faturaları")
        createAndOpen("FAT-", "54,00", quantity = "3")
        waitInDetail("Düzenle")
        compose.onNodeWithText("Düzenle").performClick()
        waitInDetail("Miktar: 3", "document.form")
        compose.onNodeWithContentDescription("Düzenle").performClick()
        compose.onNodeWithTag("line.quantity").performTextReplacement("7")
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
        waitInDetail("Miktar: 7", "document.form")
        save()
        waitInList("126,00")
    }

    // DO-5, DO-6, DO-7, DO-4: a new delivery note on the default warehouse is listed, posted from its detail, then
    // turned into an invoice ("Dönüştür").
    @Test
    fun newDeliveryIsListedPostedAndInvoiced() {
        openModule("Satış irsaliyeleri")
        createAndOpen("IRS-", "36,00")
        advance("İrsaliyeyi işle", "İşlendi")
        waitInDetail("Dönüştür")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Dönüştür").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Dönüştür").performClick()
        waitInDetail("Faturalandı")
    }

    // DO-9 checks: a mixed-payment share without its amount and register is refused with the app's messages; with
    // both, and a second share added ("Pay ekle"), the invoice is saved and listed, and its form for editing keeps both shares.
    @Test
    fun mixedPaymentShareNeedsAmountAndRegister() {
        openModule("Satış faturaları")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        pick("Müşteri", "M0001 · Yıldız Market")
        addLine(quantity = "7")
        waitInDetail("Karma ödeme", "document.form")
        compose.onNode(isToggleable() and hasAnySibling(hasText("Karma ödeme"))).performClick()
        save(awaitList = false)
        waitInDetail("Geçerli bir pay tutarı girin.", "document.form")
        waitInDetail("Ödeme payı için kasa seçin.", "document.form")
        compose.onNode(hasSetTextAction() and hasText("Tutar (TRY)")).performTextReplacement("100")
        pick("Kasa", "K01 · Merkez Kasa")
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Pay ekle"))
        compose.onNodeWithText("Pay ekle").performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("Tutar (TRY)")).onLast().performTextReplacement("26")
        save()
        openRow("126,00")
        waitInDetail("Düzenle")
        compose.onNodeWithText("Düzenle").performClick()
        waitInDetail("Karma ödeme", "document.form")
        compose.onNodeWithTag("document.form").performScrollToNode(hasSetTextAction() and hasText("100"))
        compose.onNodeWithTag("document.form").performScrollToNode(hasSetTextAction() and hasText("26"))
    }

    // DO-12, DO-14, DO-15: a direct return is listed, then cancelled from its detail; the cancelled return is not
    // posted (the server's refusal shows).
    @Test
    fun directReturnIsListedAndCancelled() {
        openModule("Satış iadeleri")
        createWithOneLine(direct = true)
        waitForText("IAD-", substring = true)
        openRow("36,00")
        advance("Belgeyi iptal et", "İptal", confirm = "İptal et")
        advance("İadeyi işle", "İptal edilmiş belge işlenemez.")
    }

    // DO-20, DO-21: a collection into the default register is listed with its amount, under "İşlendi" too, as its detail reads; it offers
    // no advance but its edit, and edited it is listed with the new amount, which that register's balance holds.
    @Test
    fun newCollectionIsListedWithItsAmount() {
        openModule("Tahsilatlar")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        pick("Müşteri", "M0001 · Yıldız Market")
        compose.onNodeWithTag("document.form").performScrollToNode(hasTestTag("document.amount"))
        compose.onNodeWithTag("document.amount").performTextReplacement("250")
        save()
        waitForText("THS-", substring = true)
        compose.onAllNodes(hasText("İşlendi")).onFirst().performClick()
        openRow("250,00")
        waitInDetail("İşlendi")
        waitInDetail("Düzenle")
        compose.onNodeWithText(advanceLabel(DocumentKind.Collection)).assertDoesNotExist()
        compose.onNodeWithText("Düzenle").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("document.form").performScrollToNode(hasTestTag("document.amount") and hasText("250")) }.isSuccess }
        compose.onNodeWithTag("document.amount").performTextReplacement("275")
        save()
        waitInList("275,00")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Kasa"))
        compose.onNodeWithText("Kasa").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("cash").performScrollToNode(hasText("Merkez Kasa · TRY") and hasText("Bakiye 275", substring = true)) }.isSuccess }
    }

    // DO-16, DO-17: a purchase invoice with the supplier's number is listed under that number, totalled to the kuruş
    // (6 × 145 at 1 % VAT), and its line raises the stock shown.
    @Test
    fun newPurchaseInvoiceIsListedUnderItsNumber() {
        openModule("Alış faturaları")
        createWithOneLine("Tedarikçi", "T0001 · Anadolu Gıda", number = "AG-778", quantity = "6", product = "U0004 · Un 5 kg", price = "145")
        waitForText("AG-778")
        compose.onNodeWithText("Anadolu Gıda").assertExists()
        waitInList("878,70")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Stok"))
        compose.onNodeWithText("Stok").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Kullanılabilir 6 / Hasarlı 0 / Diğer 0")) }.isSuccess }
    }

    // DO-16: the supplier's "Tedarikci makbuzu" opens a new purchase return for that supplier.
    @Test
    fun supplierReceiptOpensWithTheSupplier() {
        signIn()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tedarikçiler"))
        compose.onNodeWithText("Tedarikçiler").performClick()
        click("Marmara Ambalaj")
        click("Tedarikci makbuzu")
        waitForText("Yeni alış iadesi")
        waitForText("T0002 · Marmara Ambalaj")
    }

    // DO-3, DO-4: an order approved from its detail is turned into a delivery note and shows as fulfilled.
    @Test
    fun approvedOrderTurnsIntoDelivery() {
        openModule("Satış siparişleri")
        createAndOpen("SIP-", "90,00", quantity = "5")
        advance("Siparişi onayla", "Onaylı")
        waitInDetail("İrsaliyeye")
        compose.onNodeWithText("İrsaliyeye").performClick()
        waitInDetail("Karşılandı")
    }

    // DO-3: a campaign ticked on a draft order's detail is applied, and its discount comes off the order's total.
    @Test
    fun orderCampaignIsApplied() {
        openModule("Satış siparişleri")
        createAndOpen("SIP-", "144,00", quantity = "8")
        waitInDetail("Kış kampanyası")
        compose.onNode(isToggleable() and hasAnySibling(hasText("Kış kampanyası"))).performClick()
        waitInDetail("Kampanyaları uygula")
        compose.onNodeWithText("Kampanyaları uygula").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("document.detail").performScrollToNode(hasText("129,60", substring = true)) }.isSuccess }
    }

    // DO-4: an approved order taken over line by line on the source-document screen makes a delivery note.
    @Test
    fun approvedOrderConfirmedIntoDeliveryOnSourceScreen() {
        openModule("Satış siparişleri")
        createAndOpen("SIP-", "108,00", quantity = "6")
        advance("Siparişi onayla", "İrsaliyeyi kesinleştir")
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

    // A new quotation priced by the server is saved, then the customer's approval is recorded on its record.
    private fun createApprovedQuotation() {
        openQuotations()
        compose.onNodeWithText("Yeni Teklif").performClick()
        waitForText("Cari")
        pick("Cari", "Yıldız Market")
        waitInScreen("Ürün ekle")
        pick("Ürün ekle", "U0001 · Maden Suyu 200 ml")
        waitInScreen("Önizle ve onayla")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Önizle ve onayla").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Önizle ve onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitForText("18,00 TRY")
        compose.onNodeWithText("Onayla").performClick()
        compose.onNode(hasSetTextAction() and hasText("Ad Soyad")).performTextReplacement("Mehmet Kaya")
        compose.onNodeWithText("Kaydet").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Onay kaydet")).fetchSemanticsNodes().isEmpty() }
    }

    // DO-22, DO-23, DO-24: the approved quotation is listed with its status.
    @Test
    fun newQuotationIsSavedAndApproved() {
        createApprovedQuotation()
        compose.onNodeWithContentDescription("Geri").performClick()
        waitForText("Yıldız Market - Onaylandı")
    }

    // DO-25: the approved quotation becomes an invoice on its conversion form, which then opens with the quotation's line.
    @Test
    fun approvedQuotationBecomesInvoice() {
        createApprovedQuotation()
        waitInScreen("Fatura oluştur")
        compose.onNodeWithText("Fatura oluştur").performClick()
        waitInScreen("Önizle ve onayla")
        compose.onNodeWithText("Önizle ve onayla").performClick()
        compose.onNodeWithText("Onayla").performClick()
        waitInDetail("Faturayı kes")
        waitInDetail("Maden Suyu 200 ml")
    }


    // DO-26: a file picked on a quotation's record is uploaded and listed under its name; saved from there, it is the
    // file sent. The quotation's PDF opens as its print preview.
    @Test
    fun fileAttachedToQuotationIsListed() {
        openQuotations()
        click("TKL-00920")
        click("Dosya ekle")
        answerPicker("olcu-listesi.pdf", byteArrayOf(7, 8, 9))
        waitInScreen("olcu-listesi.pdf")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("olcu-listesi.pdf").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("olcu-listesi.pdf").performClick()
        val saved = ByteArrayOutputStream()
        answerPicker("kayit.pdf", saved = saved)
        compose.waitUntil(60_000) { saved.toByteArray().contentEquals(byteArrayOf(7, 8, 9)) }
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Yazdır").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Yazdır").performClick()
        waitForText("quotation-", substring = true)
    }

    // DO-24: a quotation's share link is made by the server and shown on its record; "Aç" opens it outside the app.
    @Test
    fun quotationShareLinkIsShown() {
        openQuotations()
        click("TKL-00920")
        waitInScreen("Paylaşım bağlantısı")
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Paylaşım bağlantısı").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("Paylaşım bağlantısı").performClick()
        waitInScreen("https://teklif.ornek.test/TKL-00920")
        click("Aç")
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://teklif.ornek.test/TKL-00920", opened.dataString)
    }

    // DO-27: a logo picked in the quotation brand dialog is saved as the company's logo.
    @Test
    fun quotationLogoIsSaved() {
        openQuotations()
        compose.onNodeWithText("Marka").performClick()
        click("Logo seç")
        answerPicker("logo.png")
        waitForText("Şirket logosu kaydedildi.")
    }

    // DO-28: a document's print button opens the server's print sheet, ready for the system print dialog.
    @Test
    fun invoicePrintSheetOpens() {
        openModule("Satış faturaları")
        createAndOpen("FAT-", "36,00")
        waitInDetail("Yazdır")
        compose.onNodeWithText("Yazdır").performClick()
        waitForText("Kâğıt", substring = true)
        waitForText("Yazdır")
        compose.onNodeWithText("Bu belge yazdırılamıyor.").assertDoesNotExist()
    }

    // DO-13: a return from an issued invoice is held to the returnable quantity, then listed with its total.
    @Test
    fun returnFromInvoiceIsListed() {
        openModule("Satış faturaları")
        createAndOpen("FAT-", "54,00", quantity = "3")
        advance("Faturayı kes", "İşlendi")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("documents.list")
        compose.onNodeWithContentDescription("Geri").performClick()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Satış iadeleri"))
        compose.onNodeWithText("Satış iadeleri").performClick()
        waitFor("documents.list")
        compose.onNodeWithTag("documents.new").performClick()
        click("Faturadan döndür")
        click("Kaynak fatura")
        compose.onAllNodes(hasText("FAT-", substring = true)).onLast().performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("return.form").performScrollToNode(hasTestTag("return.quantity")) }.isSuccess }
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
        createAndOpen("FAT-", "72,00", quantity = "4")
        waitInDetail("WhatsApp / paylaş")
        compose.onNodeWithText("WhatsApp / paylaş").performClick()
        click("Belgeyi paylaş")
        compose.waitUntil(60_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val shared = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("numaralı belgeniz"))
    }

    // DO-19: a purchase return typed into the form is listed under the return number the server gave it, and opens.
    @Test
    fun newPurchaseReturnIsListed() {
        openModule("Alış iadeleri")
        createWithOneLine("Tedarikçi", "T0001 · Anadolu Gıda")
        waitForText("ALI-", substring = true)
        openRow("ALI-")
        waitInDetail("Maden Suyu 200 ml")
    }

    // A link to a document list opens that list: invoicing from an order lists the orders.
    @Test
    fun documentListLinkOpensTheList() {
        openCode("SAT04", "Siparişten fatura")
        waitFor("documents.list")
        waitForText("Satış siparişleri")
    }

    // DO-21: the day's collections (a dashboard link) open a new collection's form from "Yeni tahsilat".
    @Test
    fun dashboardNewCollectionOpensTheForm() {
        openCode("RAP14", "Günün tahsilatları")
        click("Yeni tahsilat")
        waitFor("document.form")
        waitForText("Müşteri")
    }

    // DO-31, SH-15: a link's filters (module "Yıldız faturaları", `/satis-faturalari?q=Yıldız&period=Month`) open the
    // invoices searched by them, a new one among them.
    @Test
    fun invoiceLinkOpensTheListFiltered() {
        openCode("RAP16", "Yıldız faturaları")
        waitFor("documents.list")
        waitForText("Bu ay")
        compose.onNode(hasSetTextAction() and hasText("Yıldız")).assertExists()
        createWithOneLine()
        waitInList("FAT-")
        waitForText("1 belge")
    }

    // DO-31: the list's search keeps only the documents whose number, party or total holds what was typed.
    @Test
    fun listSearchKeepsMatchingDocuments() {
        openModule("Satış siparişleri")
        createWithOneLine()
        waitForText("1 belge")
        val search = compose.onNode(hasSetTextAction() and hasText("Belge no, cari veya tutar ara"))
        search.performTextReplacement("Deniz")
        waitForText("0 belge")
        search.performTextReplacement("Yıldız")
        waitForText("1 belge")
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

    // DO-18: a photo picked on the purchase form is sent to be read; the stand-in reads no rows, so the app says so.
    // The message is awaited where it shows, beside the button: a scroll while the read is under way would take the
    // panel out of the list and its read with it.
    @Test
    fun purchasePhotoIsRead() {
        openModule("Alış faturaları")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Tedarikçi")
        pick("Tedarikçi", "T0001 · Anadolu Gıda")
        waitInDetail("Fotoğraf seç", "document.form")
        compose.onNodeWithText("Fotoğraf seç").performClick()
        val photo = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        answerPicker("fatura.jpg", photo.toByteArray())
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Ürünleri oku").assertIsEnabled() }.isSuccess }
        waitInDetail("Ürünleri oku", "document.form")
        compose.onNodeWithText("Ürünleri oku").performClick()
        waitForText("Fotoğrafta ürün bulunamadı.")
    }
}
