package com.telmetix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.telmetix.app.data.ApiProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import org.robolectric.Shadows.shadowOf
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Admin jobs from the app's start: Home, "Tüm modüller", the module's path through ManagementScreen.
@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(code: String, title: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        tap(title)
    }

    // AD-6: the audit list, then a search by tracking number keeps the matching record; its Excel holds that record alone.
    @Test
    fun auditRecordsFilterBySearch() {
        openModule("YON01", "Denetim kayıtları")
        waitForText("Ekleme")
        compose.onNode(hasSetTextAction() and hasText("Kullanıcı, şube, varlık veya takip numarası")).performTextInput("TRK-502")
        compose.onNodeWithText("Ara").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Ekleme")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Silme").assertExists()
        val target = Uri.parse("content://com.telmetix.test/denetim-kayitlari.xlsx")
        val saved = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).registerOutputStream(target, saved)
        tap("Excel")
        compose.runOnIdle { shadowOf(compose.activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(target)) } }
        compose.waitUntil(60_000) { sheet(saved.toByteArray()).contains("TRK-502") }
        assert(!sheet(saved.toByteArray()).contains("TRK-501"))
    }

    private fun sheet(file: ByteArray): String = runCatching {
        ZipInputStream(ByteArrayInputStream(file)).use { zip ->
            generateSequence { zip.nextEntry }.firstOrNull { it.name == "xl/worksheets/sheet1.xml" }?.let { zip.readBytes().decodeToString() }
        }
    }.getOrNull().orEmpty()

    // AD-7: revoking a desktop device removes it from the list.
    @Test
    fun desktopDeviceRevoked() {
        openModule("YON02", "Masaüstü cihazları")
        waitForText("Kasa bilgisayarı")
        confirmed("Bağlantıyı keser", "Kes", "Bu hesapta etkin masaüstü aygıtı yok.")
    }

    // AD-8: the device history lists each user's day; opening one shows its devices.
    @Test
    fun userDeviceHistoryOpensADay() {
        openModule("YON03", "Kullanıcı cihazları")
        tap("Saha Personeli")
        waitForText("iPhone 15")
    }

    // AD-11: pairing the typed phone shows the one-time code.
    @Test
    fun smsGatewayPairingShowsCode() {
        openModule("YON04", "SMS entegrasyonu")
        waitForText("Eşlenmedi")
        compose.onNode(hasSetTextAction() and hasText("SIM telefon numarası", substring = true)).performScrollTo().performTextInput("5321234567")
        compose.onNodeWithText("Eşleştirme kodu oluştur").performScrollTo().performClick()
        compose.onNodeWithText("Devam et").performClick()
        waitForText("bu kodu girin")
    }

    // The text field labelled so, once it is shown, scrolled into view.
    private fun field(label: String) = (hasSetTextAction() and hasText(label)).let { matcher ->
        compose.waitUntil(60_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess }
        compose.onNode(matcher)
    }

    // Waits until the list holds the text, scrolled into view (or the text is shown outside the list).
    private fun scrollTo(text: String) = compose.waitUntil(60_000) {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess ||
            compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // Clicks the text once it is shown (else scrolled into the list) and enabled.
    private fun tap(text: String) {
        val node = hasText(text) and isEnabled()
        compose.waitUntil(60_000) {
            compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() || runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(node) }.isSuccess
        }
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    // Clicks the action once it is in the list, confirms it in its dialog, then waits for the result in the list.
    private fun confirmed(action: String, confirm: String, result: String) {
        tap(action)
        tap(confirm)
        scrollTo(result)
    }

    // AD-1: a branch created from the list opens with what was typed.
    @Test
    fun branchCreated() {
        openModule("YON05", "Şubeler")
        waitForText("Merkez Şube")
        tap("Şube oluştur")
        waitForText("Şube kodu")
        field("Şube adı").performTextInput("Bostancı Şube")
        field("Şube kodu").performTextInput("BST")
        tap("Kaydet")
        waitForText("Bostancı Şube kaydedildi.")
        waitForText("BST")
    }

    // AD-2: a user's phone is edited from the detail, then the user is invited.
    @Test
    fun userEditedAndInvited() {
        openModule("YON06", "Kullanıcılar")
        tap("Mehmet Kaya")
        scrollTo("Davet gönder")
        tap("Düzenle")
        field("Telefon").performTextReplacement("5329998877")
        tap("Kaydet")
        scrollTo("5329998877")
        confirmed("Davet gönder", "Gönder", "Davet gönderildi: saha@ornek.test")
    }

    // AD-3: a role created with one permission chosen in the picker shows it in its detail.
    @Test
    fun roleCreatedWithPermission() {
        openModule("YON07", "Roller")
        waitForText("Saha satış")
        tap("Rol oluştur")
        field("Rol adı").performTextInput("Depo sorumlusu")
        tap("Seçilenler (0)")
        tap("Kasayı görüntüle")
        tap("Seç (1)")
        tap("Kaydet")
        waitForText("Depo sorumlusu kaydedildi.")
        scrollTo("Kasayı görüntüle")
        tap("Düzenle")
        field("Rol adı").assertExists()
    }

    // AD-4: a branch's pending trade is approved with a quantity and leaves the approvals.
    @Test
    fun branchTradeApproved() {
        openModule("YON05", "Şubeler")
        tap("Merkez Şube")
        tap("Onay bekleyen şube işlemleri")
        waitForText("Kadıköy Şube")
        field("Onaylanan miktar").performTextInput("24")
        tap("Onayla")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Kadıköy Şube")).fetchSemanticsNodes().isEmpty() }
    }

    // AD-4: a trade's cancel is refused without a reason (the app's length rule), then sent with the typed one.
    @Test
    fun branchTradeCancelledWithReason() {
        openModule("YON05", "Şubeler")
        tap("Merkez Şube")
        tap("Şube ticareti")
        tap("İptal et")
        compose.onNode(hasText("İptal et") and hasAnyAncestor(isDialog())).performClick()
        scrollTo("Açıklama 1-500 karakter olmalı.")
        tap("İptal")
        field("Açıklama").performTextInput("Yanlış şube seçildi")
        tap("İptal et")
        compose.onNode(hasText("İptal et") and hasAnyAncestor(isDialog())).performClick()
        scrollTo("İptal edildi")
    }

    // AD-9: the server's readings and the SQL figures of the tenant the server chose.
    @Test
    fun serverResourcesShown() {
        openModule("YON08", "Sunucu kaynakları")
        waitForText("Uptime:")
        scrollTo("Disk: 51.200 Mb toplam · 20.480,5 Mb boş")
        scrollTo("SQL disk doluluğu alt limitin altında.")
    }

    // AD-5: a decision opened from the list is saved as a mobile preview with the typed summary.
    @Test
    fun mobileDecisionPreviewSaved() {
        openModule("YON09", "Mobil kararlar")
        tap("Kasa kapanışı · Merkez Şube")
        waitForText("Karar özeti")
        field("Karar özeti").performTextInput("Sayım farkı onaylandı")
        confirmed("Mobil kararı kaydet", "Kaydet", "SMS alınmadan yalnızca mobil önizleme kararı alındı")
    }

    // AD-5: a decision answered with its device receipts is refused an override without a reason, then
    // overridden with the typed one.
    @Test
    fun mobileDecisionOverridden() {
        openModule("YON09", "Mobil kararlar")
        tap("Gün sonu kapanışı · Kadıköy Şube")
        scrollTo("SMS ile onaylandı")
        confirmed("Kararı geçersiz kıl", "Geçersiz kıl", "Mobil karar geçersiz kılınamadı.")
        field("Geçersiz kılma gerekçesi").performTextInput("Sayım yeniden yapıldı")
        confirmed("Kararı geçersiz kıl", "Geçersiz kıl", "Gün sonu kapanışı · Kadıköy Şube geçersiz kılındı.")
        scrollTo("Gerekçe")
        scrollTo("Sayım yeniden yapıldı")
    }

    // AD-10: the print outputs listed by group, each with its status.
    @Test
    fun printDesignsListed() {
        openModule("YON11", "Çıktı tasarımları")
        scrollTo("GİDER KLASÖRLERİ")
        scrollTo("Pazarlama giderleri")
        scrollTo("muhasebe@ornek.test · Pasif")
    }

    // AD-10: a design opened from its path previews its blocks and saves the typed footer; opened again, it shows it.
    @Test
    fun printDesignFormPreviewedAndSaved() {
        openModule("YON12", "Fatura çıktısı")
        field("Alt bilgi").performTextInput("Teşekkür ederiz")
        tap("Hesaplama önizlemesi yap")
        scrollTo("Seçilen 1/2 blok")
        tap("Kaydet")
        scrollTo("GİDER KLASÖRLERİ")
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        tap("Fatura çıktısı")
        field("Alt bilgi")
        waitForText("Teşekkür ederiz")
    }

    // AD-13: the import module's chosen .csv of two rows, previewed with its rows counted after [fill], then imported.
    private fun imported(code: String, title: String, name: String, csv: String, fill: () -> Unit) {
        openModule(code, title)
        waitForText("1. Şablonu indir ve doldur")
        val file = Uri.parse("content://com.telmetix.test/$name.csv")
        shadowOf(compose.activity.contentResolver).registerInputStream(file, ByteArrayInputStream(csv.toByteArray()))
        tap("Excel dosyası seç")
        compose.runOnIdle { shadowOf(compose.activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file)) } }
        fill()
        tap("Önizle")
        scrollTo("$name — 2 satır, 2 geçerli, 0 hatalı")
        confirmed("Onayla ve içe aktar", "İçe aktar", "2 kayıt içe aktarıldı.")
    }

    // AD-13: a chosen .csv file is previewed with its rows counted, then imported; the customers list shows them.
    @Test
    fun customersImportedFromFile() {
        imported("YON13", "Müşteri Excel aktarımı", "musteriler", "code;name\nC-77;Ege Yapı\nC-78;Marmara Gıda\n") {
            scrollTo("Seçili dosya: musteriler.csv")
        }
        compose.waitUntil(60_000) {
            compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty().also { home -> if (!home) compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        }
        compose.onNodeWithTag("home").performScrollToNode(hasText("Müşteriler"))
        compose.onNodeWithText("Müşteriler").performClick()
        scrollTo("Ege Yapı")
    }

    // AD-13: a .csv of two products' prices imported into the price list it names; the list shows them as its new version.
    @Test
    fun pricesImportedFromFile() {
        imported("YON16", "Fiyat listesi Excel aktarımı", "fiyatlar", "productCode;priceListName;baseSalesPrice\nU0001;Perakende;17.50\nU0002;Perakende;92.00\n") {
            field("Geçerlilik tarihi").performTextInput("2026-12-20")
        }
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNode(hasSetTextAction()).performTextReplacement("STK06")
        compose.onNodeWithContentDescription("Ara").performClick()
        tap("Fiyat listeleri")
        tap("Perakende")
        scrollTo("Versiyon 2 · 2026-12-20")
        scrollTo("Baz fiyat 17.50")
    }
}
