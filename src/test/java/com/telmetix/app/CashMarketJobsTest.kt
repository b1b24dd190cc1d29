package com.telmetix.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.ShadowPrintManager
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cash (CS) and market (MK) jobs, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CashMarketJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the list (by default the first one) until a row with the text is composed (lists load and compose lazily). */
    private fun scrollTo(list: String?, text: String, substring: Boolean = false) = compose.waitUntil(60_000) {
        runCatching {
            (if (list == null) compose.onAllNodes(hasScrollToNodeAction()).onFirst() else compose.onNodeWithTag(list)).performScrollToNode(hasText(text, substring))
        }.isSuccess
    }

    private fun open(tile: String, list: String?) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").performScrollToNode(hasText(tile))
        compose.onNodeWithText(tile).performClick()
        if (list != null) compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(list)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The first text field with the label, once it is composed (a dialog opens a frame after its button's click). */
    private fun field(label: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction() and hasText(label, substring)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(hasSetTextAction() and hasText(label, substring)).onFirst()
    }

    private fun click(text: String, substring: Boolean = false) {
        // Waits for the very node clicked: a text that is shown before its button is composed or loaded fails.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The click action itself: a dialog's button may lie below a small screen's edge. Only an enabled one, as a
        // user's tap (the action also runs on a button disabled while its screen reloads).
        compose.onAllNodes(hasText(text, substring) and hasClickAction() and isEnabled()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens the picker until its menu shows the option: a menu opened before its options loaded stays empty. */
    private fun pick(label: String, option: String) {
        var opened = 0L
        compose.waitUntil(60_000) {
            val shown = compose.onAllNodes(hasText(option) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
            if (!shown && System.currentTimeMillis() - opened > 3_000) {
                opened = System.currentTimeMillis()
                runCatching { compose.onAllNodes(hasText(label) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick) }
            }
            shown
        }
        click(option)
    }

    /** Back home from a list, then the cash screen: the register's row shows that balance, as amounts read ("-75,00 TRY"). */
    private fun balanceShows(name: String, balance: String) {
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").performScrollToNode(hasText("Kasa"))
        compose.onNodeWithText("Kasa").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("cash").performScrollToNode(hasText("$name · TRY") and hasText("Bakiye $balance")) }.isSuccess }
    }

    private fun openRegister(list: String, name: String) {
        scrollTo(list, "$name · TRY")
        click("$name · TRY")
        scrollTo(list, "Para Girişi")
    }

    // CS-1, CS-4 and CS-6: a register's day shows money typed in; its reversal adds the counter-entry.
    @Test
    fun moneyInShowsInTheRegistersDayAndReverses() {
        open("Kasa", "cash")
        openRegister("cash", "Merkez Kasa")
        click("Para Girişi")
        field("Tutar", substring = true).performTextInput("0")
        compose.onNode(hasText("Kaydet") and hasClickAction()).assertIsNotEnabled()
        field("Tutar", substring = true).performTextReplacement("150")
        field("Açıklama").performTextInput("Sabah hasılatı")
        click("Kaydet")
        scrollTo("cash", "Sabah hasılatı")
        // The reverse button of this movement's card: other movements of the day have their own.
        compose.onAllNodes(hasText("Hareketi Geri Al") and hasAnySibling(hasText("Sabah hasılatı"))).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        click("Geri almayı onayla")
        scrollTo("cash", "Ters kayıt: Sabah hasılatı")
    }

    // CS-2 and CS-3: a new register is renamed, then deleted; the forms keep "Kaydet" off until their input is valid.
    @Test
    fun createRenameAndDeleteARegister() {
        open("Kasa", "cash")
        scrollTo("cash", "Kasa Oluştur")
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("cash.create")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("cash.create").performClick()
        waitText("Kasa adı")
        compose.onNode(hasText("Kaydet") and hasClickAction()).assertIsNotEnabled()
        field("Kasa adı").performTextInput("Yedek Kasa")
        click("Kaydet")
        openRegister("cash", "Yedek Kasa")
        scrollTo("cash", "Düzenle")
        click("Düzenle")
        waitText("Hareketi olan kasanın para birimi değiştirilemez.")
        field("Para birimi").performTextReplacement("try")
        compose.onNode(hasText("Kaydet") and hasClickAction()).assertIsNotEnabled()
        field("Para birimi").performTextReplacement("TRY")
        field("Kasa adı").performTextReplacement("Arka Kasa")
        click("Kaydet")
        // The typed name stands in the field at once: wait for the dialog to close on the saved register (a click on
        // "Sil" while the save runs opens a dialog that the save's end closes again).
        compose.waitUntil(60_000) {
            compose.onAllNodes(hasText("Kasayı Düzenle")).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(hasText("Arka Kasa") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        }
        scrollTo("cash", "Sil")
        click("Sil")
        // The delete button is composed at once and enabled once the server's answer is read.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Kasayı sil") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Kasayı sil")
        // The dialog closes once the server has deleted it; the reloaded list then lacks it beside the other registers.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Kasayı sil") or hasText("İşleniyor…")).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(60_000) {
            runCatching { compose.onNodeWithTag("cash").performScrollToNode(hasText("Şube Kasası · TRY")) }.isSuccess &&
                compose.onAllNodes(hasText("Arka Kasa · TRY")).fetchSemanticsNodes().isEmpty()
        }
    }

    // CS-1 and CS-5: a register's empty day says so; a transfer leaves its movement in the source register's day.
    @Test
    fun transferToAnotherRegisterIsRecorded() {
        open("Kasa", "cash")
        openRegister("cash", "Merkez Kasa")
        scrollTo("cash", "Seçilen tarihte hareket yok.")
        click("Transfer")
        waitText("Kasalar Arası Transfer")
        pick("Hedef kasa", "Şube Kasası")
        compose.onNode(hasText("Transferi kaydet") and hasClickAction()).assertIsNotEnabled()
        field("Transfer tutarı", substring = true).performTextInput("40")
        click("Transferi kaydet")
        scrollTo("cash", "Transfer → Şube Kasası")
    }

    // CS-2 and CS-5: a register of a currency no other register has is created; its transfer says there is no target.
    @Test
    fun transferNeedsAnotherRegisterOfTheCurrency() {
        open("Kasa", "cash")
        scrollTo("cash", "Kasa Oluştur")
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("cash.create")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("cash.create").performClick()
        field("Kasa adı").performTextInput("Döviz Kasası")
        pick("Para birimi", "USD")
        click("Kaydet")
        scrollTo("cash", "Döviz Kasası · USD")
        click("Döviz Kasası · USD")
        scrollTo("cash", "Para Girişi")
        click("Transfer")
        waitText("Aynı para biriminde başka aktif kasa bulunmuyor.")
        compose.onNode(hasText("Transferi kaydet") and hasClickAction()).assertIsNotEnabled()
    }

    // CS-7: the day-end hands the counted cash to the chosen register and lists the closing; its report is printed.
    @Test
    fun dayEndClosingIsListed() {
        open("Kasa", "cash")
        openRegister("cash", "Şube Kasası")
        click("Kasa Gün Sonu")
        field("Sayılan tutar", substring = true).performTextInput("25")
        compose.onNodeWithText("Gün sonunu kaydet").assertIsNotEnabled()
        pick("Teslim kasası", "Merkez Kasa")
        click("Gün sonunu kaydet")
        scrollTo("cash", "Şube Kasası → Merkez Kasa")
        click("Gün sonu raporu")
        ShadowPrintManager.jobs.clear()
        click("Yazdır")
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.any { it.name == "Gün sonu raporu" } }
    }

    // CS-10: a cashier's count is rejected only with a note.
    @Test
    fun cashierCountIsRejectedWithANote() {
        open("Kasa", "cash")
        scrollTo("cash", "Kasiyer gün sonu sayımları")
        click("Kasiyer gün sonu sayımları")
        click("Sayım #41")
        scrollTo(null, "Reddet")
        compose.onNodeWithText("Reddet").assertIsNotEnabled()
        field("İnceleme notu").performTextInput("10 TL eksik")
        click("Reddet")
        scrollTo(null, "Reddedildi", substring = true)
    }

    // CS-10: the cashier counts beyond the first page are reached with the next page control.
    @Test
    fun cashierCountsArePaged() {
        synchronized(StandIn.server) {
            val closings = StandIn.server.records.getValue("api/v1/business/cashier-closings")
            (100L..149L).forEach { id -> closings.add(closings.first().deepCopy().apply { addProperty("id", id) }) }
        }
        open("Kasa", "cash")
        scrollTo("cash", "Kasiyer gün sonu sayımları")
        click("Kasiyer gün sonu sayımları")
        scrollTo(null, "1 / 2")
        click("Sonraki")
        scrollTo(null, "Sayım #149")
    }

    // CS-8: a new expense payment shows in the day's list and comes off its register's balance; its receipt goes to the printer.
    @Test
    fun expensePaymentIsListed() {
        open("Ödemeler", "payments")
        click("Yeni Ödeme")
        waitText("Ödemeyi Kaydet")
        compose.onNodeWithText("Ödemeyi Kaydet").assertIsNotEnabled()
        pick("Kasa", "Merkez Kasa")
        field("Alıcı").performTextInput("Elektrik idaresi")
        field("Tutar").performTextInput("75")
        click("Ödemeyi Kaydet")
        waitText("Elektrik idaresi")
        // The payee field of the form is gone once the save has closed it; the list's row then opens the payment.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Ödemeyi Kaydet")).fetchSemanticsNodes().isEmpty() }
        click("Elektrik idaresi")
        ShadowPrintManager.jobs.clear()
        click("Makbuzu yazdır")
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.any { it.name == "Ödeme makbuzu" } }
        balanceShows("Merkez Kasa", "-75,00 TRY")
    }

    // CS-9: a supplier payment is listed and comes off its register's balance, then it is cancelled with a reason.
    @Test
    fun supplierPaymentIsListedAndCancelled() {
        open("Tedarikçi ödemeleri", "supplierPayments")
        click("Yeni Tedarikçi Ödemesi")
        waitText("Tedarikçi Ödemesi Al")
        compose.onNode(hasText("Tedarikçi Ödemesi Al") and hasClickAction()).assertIsNotEnabled()
        pick("Tedarikçi", "Anadolu Gıda")
        pick("Kasa", "Merkez Kasa")
        field("Tutar").performTextInput("300")
        click("Tedarikçi Ödemesi Al")
        scrollTo("supplierPayments", "T0001 · Anadolu Gıda")
        balanceShows("Merkez Kasa", "-300,00 TRY")
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tedarikçi ödemeleri"))
        compose.onNodeWithText("Tedarikçi ödemeleri").performClick()
        scrollTo("supplierPayments", "T0001 · Anadolu Gıda")
        click("İptal")
        field("İptal nedeni").performTextInput("Yanlış tutar")
        click("İptal et")
        waitText("İptal edilmiş ödeme paylaşılamaz")
    }

    // MK-7: a new person is saved and found by the list's search.
    @Test
    fun personnelIsCreatedAndSearched() {
        open("Personeller", "personnel")
        waitText("Mehmet Demir")
        click("Yeni Personel")
        field("Ad").performTextInput("Elif")
        field("Soyad").performTextInput("Şahin")
        field("E-posta").performTextInput("elif.ornek.test")
        compose.onNodeWithText("Kaydet").assertIsNotEnabled()
        field("E-posta").performTextReplacement("elif@ornek.test")
        click("Kaydet")
        waitText("Elif Şahin")
        field("Ad, soyad veya e-posta ara").performTextInput("elif")
        compose.onNodeWithText("Mehmet Demir").assertDoesNotExist()
    }

    // MK-1: the delivery filter keeps the orders shipped by cargo.
    @Test
    fun marketOrdersFilterByDelivery() {
        open("B2C siparişleri", "market.orders")
        scrollTo("market.orders", "B2C-1001 · Deniz Kaya")
        scrollTo("market.orders", "Teslim şekli")
        pick("Teslim şekli", "Kargo ile teslimat")
        scrollTo("market.orders", "B2C-1002 · Ali Yılmaz")
        compose.onNodeWithText("B2C-1001 · Deniz Kaya").assertDoesNotExist()
    }

    // MK-2: a pickup order is prepared, then handed over in the store.
    @Test
    fun pickupOrderMovesThroughItsWorkflow() {
        open("B2C siparişleri", "market.orders")
        scrollTo("market.orders", "B2C-1001 · Deniz Kaya")
        click("B2C-1001 · Deniz Kaya")
        scrollTo("market.order", "Hazırlamaya başla")
        click("Hazırlamaya başla")
        click("Onayla")
        scrollTo("market.order", "Mağazadan teslim edildi")
        click("Mağazadan teslim edildi")
        click("Onayla")
        scrollTo("market.order", "Teslim edildi")
    }

    // MK-3: a cargo order is shipped with the carrier picked and its tracking number.
    @Test
    fun cargoOrderIsShippedWithTracking() {
        open("B2C siparişleri", "market.orders")
        scrollTo("market.orders", "B2C-1002 · Ali Yılmaz")
        click("B2C-1002 · Ali Yılmaz")
        scrollTo("market.order", "Hazırlamaya başla")
        click("Hazırlamaya başla")
        click("Onayla")
        scrollTo("market.order", "Kargoya ver")
        click("Kargoya ver")
        click("Seç")
        click("Aras Kargo")
        field("Takip numarası").performTextInput("AR-778")
        click("Gönderiyi kaydet")
        scrollTo("market.order", "Aras Kargo · AR-778")
    }

    // MK-3: Geliver's label of a cargo order is fetched over https, shown and handed to the print service.
    @Test
    fun geliverLabelOpensAndPrints() {
        open("B2C siparişleri", "market.orders")
        scrollTo("market.orders", "B2C-1003 · Selin Ak")
        click("B2C-1003 · Selin Ak")
        scrollTo("market.order", "Kargo bilgilerini al")
        click("Kargo bilgilerini al")
        click("Onayla")
        scrollTo("market.order", "Kargo etiketini yazdır")
        click("Kargo etiketini yazdır")
        click("Yazdır")
        compose.onNodeWithContentDescription("Kargo etiketi").assertExists()
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.any { it.name == "Kargo etiketi" } }
    }

    private fun openModule(code: String, title: String) {
        open("Tüm modüller", null)
        waitText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        click(title)
    }

    // MK-4: the web store's name is saved and read back.
    @Test
    fun webStoreSettingsAreSaved() {
        openModule("B2C02", "B2C ayarları")
        waitText("Mağaza adı")
        field("Mağaza adı").performTextReplacement("Kuzey Market")
        click("Kaydet")
        waitText("Ayarlar kaydedildi.")
        field("Mağaza adı").assertTextContains("Kuzey Market")
    }

    // MK-5: the Geliver key is saved from the store settings.
    @Test
    fun geliverSettingsAreSaved() {
        openModule("B2C02", "B2C ayarları")
        scrollTo(null, "Geliver kargo ayarları")
        click("Geliver kargo ayarları")
        waitText("API anahtarı")
        field("API anahtarı").performTextInput("gl-anahtar")
        click("Kaydet")
        waitText("Ayarlar kaydedildi.")
    }

    // MK-6: opening a customer's web-order access shows the new password once.
    @Test
    fun webOrderAccessIsOpened() {
        open("Müşteriler", null)
        click("Yıldız Market")
        click("İşlemler")
        click("Web Order erişimi")
        waitText("Erişim kapalı")
        click("Erişimi aç")
        waitText("Bu şifre yalnızca bir kez gösterilir", substring = true)
    }

    // AD-12 (the cash area's finance SMS screen): a changed sender title is saved and read back.
    @Test
    fun financeSmsSettingsAreSaved() {
        openModule("YON10", "Finans SMS")
        waitText("senderTitle")
        field("senderTitle").performTextReplacement("KUZEY")
        click("Finans SMS ayarlarını kaydet")
        waitText("Ayarlar kaydedildi.")
        waitText("KUZEY")
    }
}
