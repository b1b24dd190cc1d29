package com.telmetix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneId
import java.util.zip.ZipInputStream

/** The report jobs (RD-1..RD-12) and the dashboard product list (CA-15) from Home, against the stand-in's reports of its stored records; a tall screen shows a whole report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ReportsJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun signIn(email: String = "yonetici@ornek.test") {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput(email)
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun open(tile: String) {
        signIn()
        compose.onNodeWithTag("home").performScrollToNode(hasText(tile))
        compose.onNodeWithText(tile).performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    // RD-1: the dashboard carousel on Home shows the period's cards, products first with the year's two products charted by
    // their net sales; "Sonraki" moves on; another period has its own.
    @Test
    fun dashboardCarouselOnHome() {
        signIn()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Genel Bakış"))
        waitForText("Çok satan ürünler")
        compose.onNodeWithText("Durdur").performClick()
        compose.onNodeWithText("Yıl").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasContentDescription("Net satış dağılımı, 2 ürün")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Sonraki").performClick()
        waitForText("Yıllık satış")
        compose.onNodeWithText("Önceki").performClick()
        compose.onNodeWithText("Hafta").performClick()
        waitForText("Bu hafta")
        compose.onNodeWithText("Sonraki").performClick()
        waitForText("Haftalık satış")
    }

    // RD-1, RD-3: an invoice made in the app is among today's dashboard sales, whose "Aç" opens the sales report of the day
    // with it (on the invoice form's width in DocumentJobsTest: at 411dp its line editor never gets idle). RD-6, PA-1: on
    // account, it raises the customer's balance in the aging report (named with its route's rep) and in "Müşteriler".
    @Test
    @Config(qualifiers = "w320dp-h1600dp")
    fun newInvoiceInTodaysSalesAndReport() {
        open("Satış faturaları")
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("documents.new")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri")
        compose.onNodeWithText("Müşteri").performClick()
        compose.onAllNodes(hasText("M0001 · Yıldız Market")).onLast().performClick()
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        compose.onNodeWithText("Ürün").performClick()
        compose.onAllNodes(hasText("U0001 · Maden Suyu 200 ml")).onLast().performClick()
        compose.onNodeWithTag("line.quantity").performTextReplacement("2")
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("FAT-", substring = true)
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Genel Bakış"))
        waitForText("Çok satan ürünler")
        compose.onNodeWithText("Durdur").performClick()
        compose.onNode(hasText("Bugün") and hasClickAction()).performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasContentDescription("Net satış dağılımı, 1 ürün")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Sonraki").performClick()
        waitForText("FAT-", substring = true)
        compose.onNodeWithText("Aç").performScrollTo().performClick()
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul"))
        waitForText("Başlangıç: $today | Bitiş: $today")
        waitForText("Tür Satış | Miktar 2")
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Cari yaşlandırma"))
        compose.onNodeWithText("Cari yaşlandırma").performClick()
        waitForText("Plasiyer Mehmet Kaya · Bakiye " + money("1286.50", "TRY"))
        compose.onNodeWithContentDescription("Geri").performClick()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Müşteriler"))
        compose.onNodeWithText("Müşteriler").performClick()
        waitForText("1.286,50", substring = true)
    }

    private fun openModule(code: String, title: String, email: String = "yonetici@ornek.test") {
        signIn(email)
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    // RD-2: the approved orders of the typed days; a draft order is left out.
    @Test
    fun openOrdersOfTypedDays() {
        openModule("RAP10", "Açık siparişler")
        waitForText("Uygula")
        field("Sipariş tarihi").performTextReplacement("2026-12-01")
        field("Bitiş tarihi").performTextReplacement("2026-12-31")
        compose.onNodeWithText("Uygula").performClick()
        waitForText("WEB-0415")
        compose.onNodeWithText("WEB-0416").assertDoesNotExist()
    }

    // RD-3: the sales between the typed days, with their total.
    @Test
    fun salesReportForTypedDays() {
        open("Satış raporu")
        waitForText("Raporu getir")
        field("Başlangıç").performTextReplacement("2026-12-01")
        field("Bitiş").performTextReplacement("2026-12-31")
        compose.onNodeWithText("Raporu getir").performClick()
        waitForText(money("1180.00", "TRY"))
        waitForText("SF-2026-0160")
    }

    // RD-4: stock value summed over the warehouses.
    @Test
    fun stockReportTotals() {
        open("Stok raporu")
        waitForText(money("2740.00", "TRY"))
        waitForText("Toplam miktar 94")
        waitForText("Araç 1")
    }

    // RD-5: the best sellers come five to a page; the next page holds the rest.
    @Test
    fun marketReportPages() {
        open("Market raporu")
        waitForText(money("2165.50", "TRY"))
        waitForText("Sayfa 1 / 2 · 7 kayıt")
        compose.onNodeWithText("Sonraki").performClick()
        waitForText("Sayfa 2 / 2 · 7 kayıt")
        waitForText("Zeytinyağı 1 l")
    }

    // RD-6: open balances up to today; the query keeps the matching customer.
    @Test
    fun agingReportFiltersByCustomer() {
        open("Cari yaşlandırma")
        waitForText(money("3125.75", "TRY"))
        field("Müşteri / plasiyer").performTextInput("Deniz")
        waitForText("Deniz Büfe")
        compose.onNodeWithText("Yıldız Market").assertDoesNotExist()
        waitForText(money("1875.25", "TRY"))
    }

    // RD-7: profit of the typed period.
    @Test
    fun profitabilityReportForTypedDays() {
        open("Kârlılık raporu")
        waitForText("Yenile")
        field("Başlangıç").performTextReplacement("2026-11-01")
        field("Bitiş").performTextReplacement("2026-11-30")
        compose.onNodeWithText("Yenile").performClick()
        waitForText("Satış 850.00 · Maliyet 600.00")
        waitForText(money("250.00", "TRY"))
    }

    // RD-8: the search is sent to the server and the totals cover the found products.
    @Test
    fun productFlowReportSearch() {
        open("Ürün alış-satış")
        waitForText("Alış 120 · Satış 26 · İade 0")
        field("Ara").performTextInput("Çay")
        compose.onNodeWithText("Yenile").performClick()
        waitForText("Alış 46 · Satış 22 · İade 0")
        compose.onNodeWithText("Şeker 1 kg").assertDoesNotExist()
    }

    // RD-9: the payments of the current month with their total; a search that leaves none leaves no total.
    @Test
    fun personnelPaymentsReportOpens() {
        open("Personel ödemeleri")
        waitForText("Toplam ödeme")
        field("Personel ara").performTextInput("Mehmet")
        waitForText("0 ödeme", substring = true)
    }

    // RD-11: the debtors of the typed days, then the period's printable document.
    @Test
    fun paymentControlForTypedDaysAndPreview() {
        openModule("RAP11", "Ödeme kontrol")
        waitForText("Ödeme Kontrol Raporu")
        field("Başlangıç").performTextReplacement("2026-12-01")
        field("Bitiş").performTextReplacement("2026-12-31")
        compose.onNodeWithText("Raporu getir").performClick()
        waitForText("161.60 TL")
        compose.onNodeWithText("935.00 TL").assertDoesNotExist()
        // The button waits while a load runs (the month shown may already hold the typed days' rows).
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Yazdırma önizlemesi") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Yazdırma önizlemesi").performClick()
        waitForText("Rapor")
    }

    // RD-12: the team's latest day with its summary, a person's row, then the map's located pins and a layer taken off.
    @Test
    fun fieldActivityListAndMap() {
        openModule("RAP15", "Saha aktivite")
        waitForText("Son raporlanan iş günü · 2026-12-15")
        waitForText("Merkez · 9 · 7 · 1 · 1")
        waitForText("Aktivite (2)")
        field("Personel kimliği").performTextInput("12")
        waitForText("Aktivite (1)")
        compose.onNodeWithText("Haritada Göster").performClick()
        waitForText("Aktivite Haritası")
        val list = compose.onNode(hasScrollAction())
        compose.waitUntil(60_000) { runCatching { list.performScrollToNode(hasText("5 konum")) }.isSuccess }
        waitForText("1 aktivitenin konumu kayıtlı değil.")
        list.performScrollToNode(hasText("Periyodik konum"))
        compose.onNodeWithText("Periyodik konum").performClick()
        compose.waitUntil(60_000) { runCatching { list.performScrollToNode(hasText("3 konum")) }.isSuccess }
    }

    // RD-10 check: without an export permission the file route says so.
    @Test
    fun reportExportNeedsPermission() {
        openModule("RAP12", "Satış raporu Excel")
        waitForText("Raporu dışa aktarma yetkiniz bulunmuyor.")
    }

    // RD-10: with the permission, the sales workbook of the route's days is written where the user picked; it holds the report's rows.
    @Test
    fun salesReportExcelFile() {
        openModule("RAP12", "Satış raporu Excel", "rapor@ornek.test")
        waitForText("Excel")
        compose.onNodeWithText("Excel").performClick()
        val target = Uri.parse("content://com.telmetix.test/satis-raporu.xlsx")
        val saved = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).registerOutputStream(target, saved)
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(target))
        compose.waitUntil(60_000) { sheet(saved.toByteArray()).contains("SF-2026-0160") }
        assert(!sheet(saved.toByteArray()).contains("SF-2026-0141"))
    }

    private fun sheet(file: ByteArray): String = runCatching {
        ZipInputStream(ByteArrayInputStream(file)).use { zip ->
            generateSequence { zip.nextEntry }.firstOrNull { it.name == "xl/worksheets/sheet1.xml" }?.let { zip.readBytes().decodeToString() }
        }
    }.getOrNull().orEmpty()

    // CA-15: the dashboard product list with each product's stock, then a search sent to the server.
    @Test
    fun dashboardProductListSearch() {
        openModule("RAP13", "Ürün listesi")
        waitForText("Maden Suyu 200 ml")
        waitForText("Stok 40", substring = true)
        field("Ürünlerde ara").performTextInput("Çay")
        compose.onNodeWithContentDescription("Ürünlerde ara").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Maden Suyu 200 ml")).fetchSemanticsNodes().isEmpty() }
        waitForText("Çay 500 g")
    }

    // RD-2 beside it: one day's collections from their dashboard link; another day's are left out. DO-20: a row opens
    // its collection with its total.
    @Test
    fun collectionsOfOneDay() {
        openModule("RAP14", "Günün tahsilatları")
        waitForText("MAK-0021")
        compose.onNodeWithText("MAK-0022").assertDoesNotExist()
        compose.onNodeWithText("MAK-0021").performClick()
        waitForText("Toplam")
        waitForText("350,00", substring = true)
    }
}
