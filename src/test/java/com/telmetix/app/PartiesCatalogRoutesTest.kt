package com.telmetix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import android.content.Intent
import android.print.PrintAttributes
import com.telmetix.stubs.ShadowPrintManager
import com.telmetix.stubs.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Catalog, stock and party jobs opened from "Tüm modüller" (their paths go through ManagementScreen). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class PartiesCatalogRoutesTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(title: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        // The home shows "Ürünler" too: wait for the loaded module list's own row, then click it.
        waitForText("Modül ara")
        scrollTo(title)
        compose.onNodeWithText(title).performClick()
    }

    // Lazy lists compose only what shows: scrolls the screen's list until the text is there.
    private fun scrollTo(text: String, substring: Boolean = false) = compose.waitUntil(60_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = substring)) }.isSuccess
    }

    // The dialog's field, then the choice in its menu (the list behind the dialog may show the same words).
    // Waits for the loaded choice before each click.
    private fun pick(label: String, choice: String) {
        val field = hasText(label) and hasAnyAncestor(isDialog())
        val item = hasText(choice) and hasAnyAncestor(isPopup())
        compose.waitUntil(60_000) { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(60_000) {
            if (compose.onAllNodes(item).fetchSemanticsNodes().isEmpty()) runCatching { compose.onNode(field).performClick(); compose.waitForIdle() }
            compose.onAllNodes(item).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(item).performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    // The form's picker, then the choice in its menu.
    private fun choose(label: String, choice: String) {
        waitForText(label)
        compose.onNodeWithText(label).performScrollTo().performClick()
        val item = hasText(choice) and hasAnyAncestor(isPopup())
        compose.waitUntil(60_000) { compose.onAllNodes(item).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(item).performClick()
    }

    // Clicks the text once it has come (loaded rows, a screen just opened).
    private fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    // CA-9: product definitions grouped by kind.
    @Test
    fun productDefinitionsAreListed() {
        openModule("Ürün tanımları")
        waitForText("İçecek")
    }

    // A module's list, once loaded, opens its new-record form; the two fields typed and saved, the record is listed by what was typed.
    private fun createdIsListed(module: String, loaded: String, create: String, save: String, first: Pair<String, String>, second: Pair<String, String>, listed: String) {
        openModule(module)
        waitForText(loaded)
        compose.onNodeWithText(create).performClick()
        waitForText(first.first)
        waitForText(second.first)
        field(first.first).performTextInput(first.second)
        field(second.first).performTextInput(second.second)
        compose.onNodeWithText(save).performClick()
        scrollTo(listed)
    }

    // CA-10: a new unit needs a name and a symbol; created, it is listed as "symbol · precision", beside a unit with its parent.
    @Test
    fun newUnitIsListed() {
        createdIsListed("Ölçü birimleri", "Adet", "Yeni ölçü birimi", "Oluştur", "Ad" to "Koli", "Sembol" to "kl", "Koli")
        scrollTo("1 kg = 1000 g")
    }

    // CA-10: a unit's record shows how many of it make one of its parent unit.
    @Test
    fun unitRecordShowsItsConversion() {
        openModule("Gram birimi")
        waitForText("1 kg = 1000 g")
    }

    // CA-11: a price list opens its record.
    @Test
    fun priceListOpens() {
        openModule("Fiyat listeleri")
        waitForText("Perakende")
        compose.onNodeWithText("Perakende").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("PL01", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    // CA-12: a new payment-based list of two products (one base price changed, a payment type's discount on the other)
    // is listed, and opens with those prices as its first version.
    @Test
    fun newPriceListIsListed() {
        openModule("Fiyat listeleri")
        waitForText("Yeni fiyat listesi")
        compose.onNodeWithText("Yeni fiyat listesi").performClick()
        waitForText("Liste kodu")
        field("Liste kodu").performTextInput("PL09")
        field("Liste adı").performTextInput("Toptan Aralık")
        click("Ürün seç")
        click("Maden Suyu 200 ml")
        click("Ürün seç")
        click("Çay 500 g")
        compose.onAllNodes(hasSetTextAction() and hasText("Perakende nakit %")).onFirst().performTextReplacement("10")
        compose.onNode(hasSetTextAction() and hasText("85.00")).performTextReplacement("90")
        compose.onNodeWithText("Kaydet").performClick()
        // The list's row, once the form (whose name field holds the same words) has closed.
        compose.waitUntil(60_000) { compose.onAllNodes(hasSetTextAction() and hasText("Liste adı")).fetchSemanticsNodes().isEmpty() }
        scrollTo("Toptan Aralık")
        compose.onNodeWithText("Toptan Aralık").performClick()
        scrollTo("1 fiyat versiyonu")
        scrollTo("Perakende nakit: 13.50 (10.0% ind.)")
        scrollTo("Baz fiyat 90", substring = true)
    }

    // PA-6: a supplier's edit form reads the record's contact and payment term, and a save keeps them for the next edit.
    @Test
    fun supplierEditKeepsItsPaymentTerm() {
        openModule("Marmara Ambalaj kartı")
        waitForText("Marmara Ambalaj")
        field("Yetkili adı").performTextInput("Selin")
        choose("Ödeme şekli", "Açık hesap")
        field("Vade (gün)").performTextInput("60")
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Yetkili adı")).fetchSemanticsNodes().isEmpty() }
        scrollTo("Marmara Ambalaj kartı")
        click("Marmara Ambalaj kartı")
        waitForText("Selin")
        waitForText("60")
        waitForText("Açık hesap")
    }

    // PA-3: a customer's edit form, from its module, picks a city and its district from the catalog and asks the TAPDK
    // licence; a save keeps them for the next edit.
    @Test
    fun customerEditPicksCityAndDistrict() {
        openModule("Deniz Büfe kartı")
        choose("İl", "İzmir")
        choose("İlçe", "Karşıyaka")
        compose.onNodeWithText("Resmî sorguda doğrula").assertExists()
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Firma Ünvanı")).fetchSemanticsNodes().isEmpty() }
        scrollTo("Deniz Büfe kartı")
        click("Deniz Büfe kartı")
        waitForText("Karşıyaka")
    }

    // ST-6: a new warehouse is saved and listed.
    @Test
    fun newWarehouseIsListed() = createdIsListed("Depolar", "Merkez Depo", "Yeni depo", "✓ Kaydet", "Kod" to "D09", "Ad" to "Şube Depo", "Şube Depo")

    // ST-4 and ST-5: a transfer between warehouses is listed with its number and opens its record.
    @Test
    fun transferIsCreatedAndListed() {
        openModule("Stok transferleri")
        waitForText("Yeni transfer")
        compose.onNodeWithText("Yeni transfer").performClick()
        waitForText("Stok Transferi")
        pick("Transfer tipi", "Depolar arası transfer")
        pick("Kaynak depo", "Merkez Depo")
        pick("Hedef depo", "Araç 1")
        field("Ürün kodu, adı veya barkodu ara").performTextInput("Maden")
        val product = hasText("Maden Suyu 200 ml", substring = true) and hasAnyAncestor(isDialog()) and hasClickAction()
        compose.waitUntil(60_000) { compose.onAllNodes(product).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(product).performClick()
        compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("Miktar"))
        field("Miktar").performTextInput("5")
        compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("Kesinleştir"))
        compose.onNodeWithText("Kesinleştir").performClick()
        waitForText("TRF-", substring = true)
        compose.onNodeWithText("TRF-", substring = true).performClick()
        waitForText("Maden Suyu 200 ml")
    }

    // PA-4: customer definitions by kind; a new one is created and listed; supplier definitions can be added too.
    @Test
    fun customerDefinitionsAreListed() {
        openModule("Müşteri tanımları")
        waitForText("Yeni Müşteri Tanımı")
        scrollTo("Bakkal")
        compose.onAllNodes(hasText("Perakende")).onFirst().assertExists()
        compose.onNodeWithText("Yeni Müşteri Tanımı").performClick()
        waitForText("Adı")
        field("Adı").performTextInput("Şarküteri")
        compose.onNode(hasText("Oluştur") and hasAnyAncestor(isDialog())).performClick()
        scrollTo("Şarküteri")
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        scrollTo("Tedarikçi tanımları")
        click("Tedarikçi tanımları")
        waitForText("Yeni Tedarikçi Tanımı")
    }

    private fun openRetailMatrixDated(validFrom: String) {
        openModule("Fiyat listeleri")
        waitForText("Perakende")
        compose.onNodeWithText("Perakende").performClick()
        scrollTo("Fiyat matrisini aç")
        compose.onNodeWithText("Fiyat matrisini aç").performClick()
        waitForText("Geçerlilik tarihi")
        field("Geçerlilik tarihi").performTextInput(validFrom)
    }

    private fun confirmNewVersionDated(validFrom: String) {
        compose.onNodeWithText("Onayla").performClick()
        waitForText("Değişiklik kaydedildi")
        compose.onNodeWithText("Tamam").performClick()
        scrollTo("· $validFrom", substring = true)
    }

    // CA-13: a discount changed in the price matrix, dated, makes a new version of the list with the rule's price; the
    // row's save keeps the list's other product.
    @Test
    fun priceMatrixMakesANewVersion() {
        openRetailMatrixDated("2026-12-20")
        // The first row is "Maden Suyu 200 ml" (the list's base 16.50); a 10 % discount on its cash retail rule,
        // then 2,25 off as an amount on its cash wholesale rule.
        compose.onAllNodes(hasText("Aç")).onFirst().performClick()
        waitForText("Satış fiyatı · 16.50 TRY")
        compose.onAllNodes(hasSetTextAction() and hasText("İndirim"))[0].performTextReplacement("10")
        waitForText("Satış fiyatı · 14.85 TRY")
        compose.onAllNodes(hasText("İndirim biçimi · Yüzde"))[1].performClick()
        compose.onNode(hasText("Tutar") and hasAnyAncestor(isPopup())).performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("İndirim"))[1].performTextReplacement("2,25")
        waitForText("Satış fiyatı · 14.25 TRY")
        scrollTo("Kaydet")
        compose.onNodeWithText("Kaydet").performClick()
        confirmNewVersionDated("2026-12-20")
        scrollTo("Perakende nakit: 14.85 (10% ind.)")
        scrollTo("Toptan nakit: 14.25", substring = true)
        scrollTo("Fiyat matrisini aç")
        compose.onNodeWithText("Fiyat matrisini aç").performClick()
        waitForText("Geçerlilik tarihi")
        waitForText("Çay 500 g")
    }

    // Applied to the selected products, the new version takes their edits and keeps every other product as it was.
    @Test
    fun priceMatrixAppliesToTheSelectedProductsOnly() {
        openRetailMatrixDated("2026-12-20")
        compose.onAllNodes(hasText("Aç")).onFirst().performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("İndirim"))[0].performTextReplacement("10")
        waitForText("Satış fiyatı · 14.85 TRY")
        compose.onAllNodes(hasText("Aç")).onFirst().performClick()
        compose.onAllNodes(isToggleable())[1].performClick()
        scrollTo("Seçilenlere yeni versiyon uygula")
        compose.onNodeWithText("Seçilenlere yeni versiyon uygula").performClick()
        confirmNewVersionDated("2026-12-20")
        scrollTo("Perakende nakit: 16.50 (0% ind.)")
        assertTrue(compose.onAllNodes(hasText("14.85", substring = true)).fetchSemanticsNodes().isEmpty())
        scrollTo("Fiyat matrisini aç")
        compose.onNodeWithText("Fiyat matrisini aç").performClick()
        waitForText("Maden Suyu 200 ml")
    }

    // PA-7: a customer's statement opens and its period's link goes to the share sheet.
    @Test
    fun accountStatementIsShared() {
        openModule("Müşteri cari")
        waitForText("Müşteri kodu veya adı ara")
        field("Müşteri kodu veya adı ara").performTextInput("Yıldız")
        click("M0001 · Yıldız Market")
        waitForText("Hareketler")
        scrollTo("Döküme Ait Paylaşım Linki Oluştur")
        compose.onNodeWithText("Döküme Ait Paylaşım Linki Oluştur").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Link oluşturuluyor...")).fetchSemanticsNodes().isEmpty() }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.startsWith("https://kobi.example/cari/M0001?from="))
    }

    // PA-7: the statement of the chosen period goes to the system's print service as "Cari hesap ekstresi", on the paper picked.
    @Test
    fun accountStatementIsPrinted() {
        openModule("Müşteri cari")
        waitForText("Müşteri kodu veya adı ara")
        field("Müşteri kodu veya adı ara").performTextInput("Yıldız")
        click("M0001 · Yıldız Market")
        waitForText("Hareketler")
        scrollTo("Seçili Aralık İçin Hesap Dökümü")
        compose.onNodeWithText("Seçili Aralık İçin Hesap Dökümü").performClick()
        click("Kâğıt · Belge varsayılanı")
        click("A5")
        waitForText("Kâğıt · A5")
        click("Yazdır")
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.isNotEmpty() }
        val job = ShadowPrintManager.jobs.last()
        assertEquals("Cari hesap ekstresi", job.name)
        assertEquals(PrintAttributes.MediaSize.ISO_A5, job.attributes?.mediaSize)
    }
}
