package com.telmetix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.DialogInterface
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.notifications.MarketMessagingService
import com.telmetix.app.notifications.MarketPush
import com.telmetix.stubs.StandIn
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Commercial jobs from the app's start: Home, "Tüm modüller", the module's path through ManagementScreen.
@RunWith(RobolectricTestRunner::class)
class CommercialJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForTag(tag: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    /** Brings a lazy row with [text] into view (the test screen is small) once it is there. */
    private fun scrollTo(text: String) = compose.waitUntil(60_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performScrollTo().performClick()

    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun openModule(code: String, title: String) {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    // CO-4: a product's social-media image is generated in its sheet and saved as a PNG where the user picked.
    @Test
    fun productSocialImageGeneratedAndSaved() {
        signIn()
        waitForText("Ürünler")
        compose.onNodeWithText("Ürünler").performClick()
        waitForText("Maden Suyu 200 ml")
        compose.onNodeWithText("Maden Suyu 200 ml").performClick()
        scrollTo("Görselleri aç")
        click("Görselleri aç")
        waitForText("Görsel oluştur")
        compose.onNodeWithText("Görsel oluştur").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Görsel oluştur") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        val target = Uri.parse("content://com.telmetix.test/sosyal-medya.png")
        val saved = ByteArrayOutputStream()
        shadowOf(compose.activity.contentResolver).registerOutputStream(target, saved)
        compose.onNodeWithText("PNG olarak kaydet").performScrollTo().performClick()
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(target))
        waitForText("Kaydedilen görseli paylaş")
        assertEquals(0x89.toByte(), saved.toByteArray().first())
    }

    // CO-5: a new campaign is checked, saved and listed; opened, it is made active, and then ended from the list.
    @Test
    fun campaignCreatedAndListed() {
        openModule("TIC01", "Kampanyalar")
        // "Yeni" is disabled while the list loads, and a click then is lost.
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("campaigns.new") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("campaigns.new").performClick()
        waitForTag("campaigns.detail")
        waitForText("Kampanya kodu")
        type("Kampanya kodu", "YAZ-26")
        type("Kampanya adı", "Yaz indirimi")
        pickDate("Başlangıç", 2026, 6, 1)
        // An end before the start is refused on save; the corrected end is saved.
        pickDate("Bitiş", 2026, 5, 1)
        type("İndirim oranı", "12,5")
        click("Kaydet")
        scrollTo("Başlangıç tarihinden önce olamaz.")
        pickDate("Bitiş", 2026, 8, 31)
        click("Kaydet")
        scrollTo("Kampanya kaydedildi.")
        scrollTo("YAZ-26")
        compose.onNodeWithText("2026-06-01 – 2026-08-31", substring = true).assertExists()
        compose.onAllNodes(hasText("2026-06-01 – 2026-05-01", substring = true)).assertCountEquals(0)
        clickWhenEnabled("İncele")
        clickWhenEnabled("Aktif et")
        scrollTo("Kampanya aktif edildi.")
        scrollTo("Pasife al")
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        clickWhenEnabled("Bitir")
        scrollTo("Kampanya sona erdirildi.")
    }


    // CO-6: a new loyalty program is checked, created for a customer and opened; its settings are saved.
    @Test
    fun loyaltyProgramCreatedWithItsCustomer() {
        openModule("TIC02", "Sadakat programları")
        waitForText("Sadakat programı yok.")
        compose.onNodeWithContentDescription("Ekle").performClick()
        waitForText("Programı oluştur")
        type("Program adı", "Altın üyelik")
        click("Programı oluştur")
        scrollTo("100 birimde kazanım alanını doldurun.")
        type("100 birimde kazanım", "2,5")
        type("Puan değeri", "0,01")
        pickDate("Başlangıç", 2026, 1, 1)
        pickDate("Bitiş", 2026, 12, 31)
        click("Müşteri seç (0)")
        waitForText("Yıldız Market")
        compose.onNodeWithText("Yıldız Market").performClick()
        compose.onNodeWithText("Uygula").performClick()
        click("Programı oluştur")
        scrollTo("Sadakat programı oluşturuldu.")
        scrollTo("Müşteriyi devre dışı bırak")
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        clickWhenEnabled("Ayarları kaydet")
        waitForText("Onayla")
        compose.onNodeWithText("Onayla").performClick()
        scrollTo("Sadakat ayarları kaydedildi.")
        // The program is set passive from its summary, after the warning that its rewards are closed.
        clickWhenEnabled("Pasife al")
        waitForText("Program pasife alındığında kalan kazanımlar kapatılır.")
        compose.onNodeWithText("Onayla").performClick()
        scrollTo("Aktif et")
        compose.onNodeWithText("Pasif · Puan · TRY").assertExists()
    }


    // CO-7: a new contract draft is checked, saved and opened with its draft revision.
    @Test
    fun salesContractDraftSavedAndOpened() {
        openModule("TIC03", "Satış kontratları")
        waitForText("Kontrat yok.")
        compose.onNodeWithText("Yeni").performClick()
        waitForText("Kontrat kodu")
        scrollTo("Kaydet")
        click("Kaydet")
        scrollTo("Kontrat kodu alanını doldurun.")
        type("Kontrat kodu *", "K-26")
        type("Kontrat adı *", "Yıldız yıllık")
        type("Müşteri *", "101")
        pickDate("Başlangıç *", 2026, 1, 1)
        pickDate("Bitiş *", 2026, 12, 31)
        type("Vade (gün)", "30")
        scrollTo("Kaydet")
        click("Kaydet")
        scrollTo("Kontrat taslağı kaydedildi.")
        scrollTo("Revizyon 1 · Taslak")
        compose.onNodeWithText("K-26 · Yıldız Market · TRY").assertExists()
        // Each button of the draft's detail: the revision's form opens, the draft is sent, approved, the contract closed.
        clickWhenEnabled("Revizyonu Aç")
        waitForText("Kontrat güncelle")
        compose.onNodeWithText("‹").performClick()
        clickWhenEnabled("Onaya Gönder")
        waitForText("Revize başlat")
        compose.onAllNodesWithText("Revize başlat").onLast().performClick()
        scrollTo("Revizyon 1 · Onay bekliyor")
        clickWhenEnabled("Yönetici Onayı")
        waitForText("Vazgeç")
        compose.onAllNodesWithText("Onayla").onLast().performClick()
        scrollTo("Revizyon 1 · Onaylı")
        clickWhenEnabled("Kontratı kapat")
        waitForText("Kapatılan kontrat yeni işlemlerde kullanılamaz.")
        compose.onAllNodesWithText("Kontratı kapat").onLast().performClick()
        scrollTo("Kapalı · ")
    }

    private fun clickWhenEnabled(text: String) {
        scrollTo(text)
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click(text)
    }

    // CO-1: a new post draft is saved, listed, sent for approval and approved.
    @Test
    fun socialPostDraftSavedSentAndApproved() {
        openSocialPosts()
        compose.onNodeWithText("Yeni taslak").performClick()
        waitForText("Fotoğraf seç")
        type("Metin", "Yeni sezon ürünleri mağazada")
        scrollTo("Kaydet")
        click("Kaydet")
        scrollTo("İşlem tamamlandı.")
        compose.onNodeWithText("Geri").performClick()
        waitForText("Yeni sezon ürünleri mağazada")
        compose.onNodeWithText("Taslak").assertExists()
        compose.onNodeWithText("Yeni sezon ürünleri mağazada").performClick()
        scrollTo("Onaya gönder")
        click("Onaya gönder")
        scrollTo("İşlem tamamlandı.")
        scrollTo("Onaya gönder")
        click("Onayla")
        compose.onAllNodesWithText("Onayla").onLast().performClick()
        scrollTo("Onay sonrası yayın kuyruğuna alınır.")
    }

    // CO-2: a review push's notification opens the draft's approval, where it is changed and approved.
    @Test
    fun socialReviewApprovedFromItsNotification() {
        signIn()
        openReviewPush(1)
        waitForText("Hafta sonu kahve indirimi")
        // A change saved there raises the draft's revision and keeps the draft open for its approval.
        type("Metin", " bu hafta")
        scrollTo("Kaydet")
        click("Kaydet")
        waitForText("bu hafta")
        scrollTo("Onayla")
        click("Onayla")
        waitForText("Vazgeç")
        compose.onAllNodesWithText("Onayla").onLast().performClick()
        scrollTo("Onay sonrası yayın kuyruğuna alınır.")
    }

    // CO-1/CO-2 checks: the text is cut at 3000 characters, an empty or oversized photo is refused, and a push for an older revision opens no approval.
    @Test
    fun socialChecksAnswerWithTheAppsMessages() {
        openSocialPosts()
        compose.onNodeWithText("Yeni taslak").performClick()
        waitForText("Fotoğraf seç")
        type("Metin", "x".repeat(3001))
        compose.onNode(hasSetTextAction() and hasText("Metin")).assert(hasText("x".repeat(3000)))
        pickPhoto("bos.jpg", ByteArray(0))
        waitForText("Fotoğraf boş olamaz.")
        pickPhoto("buyuk.jpg", ByteArray(8388609))
        waitForText("Fotoğraf 8 MB sınırını aşıyor.")
        openReviewPush(2)
        waitForText("Bildirimdeki taslak sürümü artık güncel değil.")
    }

    private fun pickPhoto(name: String, bytes: ByteArray) {
        val photo = Uri.parse("content://com.telmetix.test/$name")
        shadowOf(compose.activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(bytes))
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Fotoğraf seç") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Fotoğraf seç").performScrollTo().performClick()
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
    }

    /** Delivers the draft's review push as the system would and opens its notification. */
    private fun openReviewPush(revision: Int) {
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val push = RemoteMessage.Builder("telmetix@fcm.googleapis.com")
            .setData(mapOf("targetUrl" to "/yonetim/sosyal-medya/6d1f5c2e-3b7a-4c8e-9f01-2a3b4c5d6e7f/onay/$revision", "announcementId" to "41"))
            .build()
        Robolectric.buildService(MarketMessagingService::class.java).create().get().onMessageReceived(push)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MarketPush.INBOX_TAG, 0)
        assertEquals("social_reviews", notification.channelId)
        val opened = shadowOf(notification.contentIntent).savedIntent
        // MainActivity keeps the newest intent (setIntent); the launch intent is put back so that the test rule
        // still knows its activity when it closes it.
        val launch = compose.activity.intent
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, opened)
            compose.activity.intent = launch
        }
    }

    // CO-3: an approver chosen on the Approvers page is saved and comes back selected.
    @Test
    fun socialApproverChosenAndKept() {
        openSocialPosts()
        scrollTo("Approvers")
        click("Approvers")
        scrollTo("Mehmet Demir")
        compose.onNode(isToggleable()).performClick()
        click("Kaydet")
        scrollTo("İşlem tamamlandı.")
        scrollTo("Mehmet Demir")
        compose.onNode(isToggleable()).assertIsOn()
    }

    private fun openSocialPosts() {
        signIn()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Sosyal medya"))
        compose.onNodeWithText("Sosyal medya").performClick()
        waitForText("Yeni taslak")
    }

    private fun signIn() {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
    }

    /** Opens the date field's picker, sets the date and confirms it, as a user would. */
    private fun pickDate(label: String, year: Int, month: Int, day: Int) {
        compose.onNodeWithText("$label · ", substring = true).performScrollTo().performClick()
        compose.runOnUiThread {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            dialog.updateDate(year, month - 1, day)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.waitForIdle()
    }
}
