package com.telmetix.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The visit half of the service area: own visits, a ticket's visits, location sharing, settings, calendar, SMS. */
@RunWith(RobolectricTestRunner::class)
class ServiceVisitJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = compose.waitUntil(60_000) { has(text) }

    // Scrolls the screen's list to the text, waiting until it is there.
    private fun scrollTo(text: String) = compose.waitUntil(60_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    // Clicks the text once it is there and enabled (a button is disabled while its screen loads or saves, and a
    // click then is lost).
    private fun click(text: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and isEnabled()).onFirst().performClick()
    }

    private fun signInToHome() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(120_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openFromHome(module: String) {
        signInToHome()
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText(module))
        click(module)
    }

    // The phone's position now, so a visit's arrival and exit find a fresh fix.
    private fun phoneAt(latitude: Double) {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = 29.03; accuracy = 10f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    // SV-10: a visit on an assigned ticket is started with a note and ended; it shows with its exit.
    @Test
    fun visitStartedAndEnded() {
        openFromHome("Saha ziyaretlerim")
        scrollTo("Müşteri: Kuzey Fırın")
        compose.onNodeWithText("Müşteri: Kuzey Fırın").performClick()
        waitForText("Fırın termostatı arızalı")
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Termostat kontrol edildi")
        phoneAt(40.99)
        // The start button (an icon) is the last action of the ticket's card, after "Mesaj".
        scrollTo("Mesaj")
        val start = { compose.onNodeWithText("Mesaj").onParent().onChildren().filter(hasClickAction()).onLast() }
        // The button stays disabled while the visits load, and a click then is lost.
        compose.waitUntil(60_000) { runCatching { start().assert(isEnabled()) }.isSuccess }
        start().apply { runCatching { performScrollTo() } }.performClick()
        scrollTo("Ziyaret başlatıldı.")
        scrollTo("Aktif ziyaret")
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Termostat değiştirildi")
        phoneAt(40.991)
        scrollTo("Ziyareti sonlandır")
        compose.onNodeWithText("Ziyareti sonlandır").performClick()
        scrollTo("Ziyaret sonlandırıldı.")
        scrollTo("Çıkış:")
        compose.waitUntil(60_000) { !has("Aktif ziyaret") }
    }

    // Kuzey Fırın's visit started from its card on the visits list, then its ticket opened.
    private fun startVisitAndOpenTheTicket() {
        openFromHome("Saha ziyaretlerim")
        scrollTo("Müşteri: Kuzey Fırın")
        compose.onNodeWithText("Müşteri: Kuzey Fırın").performClick()
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Varış")
        phoneAt(40.99)
        scrollTo("Mesaj")
        val actions = { compose.onNodeWithText("Mesaj").onParent().onChildren().filter(hasClickAction()) }
        compose.waitUntil(60_000) { runCatching { actions().onLast().assert(isEnabled()) }.isSuccess }
        actions().onLast().performClick()
        scrollTo("Ziyaret başlatıldı.")
        // The card's first action after its header (the edit icon) opens the ticket.
        scrollTo("Mesaj")
        actions()[1].performClick()
    }

    // SV-25: opened during the visit, the ticket runs the visit's steps: its survey is answered, and the visit is
    // finished from the output step.
    @Test
    fun visitSurveyAnsweredAndVisitFinishedFromTheTicket() {
        startVisitAndOpenTheTicket()
        click("Servis öncesi kontrol · Zorunlu")
        click("Yanıt: Seçin")
        click("Evet")
        compose.onNodeWithTag("sales.visit.survey.save").performClick()
        waitForText("Servis öncesi kontrol · Zorunlu · Yanıtlandı")
        click("Çıktı")
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Termostat değiştirildi")
        phoneAt(40.991)
        click("Ziyareti bitir")
        waitForText("Ziyaret sonlandırıldı.")
        // The visit closed, the ticket leaves its steps.
        compose.waitUntil(60_000) { !has("Ziyareti bitir") }
    }

    // SV-10: an online visit opened from its ticket is cancelled with one of the defined reasons; the ticket leaves its visit.
    @Test
    fun visitCancelledWithAReason() {
        startVisitAndOpenTheTicket()
        scrollTo("Ziyareti sonlandır")
        click("İptal")
        click("Müşteri iptal etti")
        click("İptal et")
        compose.waitUntil(60_000) { !has("Ziyareti sonlandır") }
    }

    // SV-13: a ticket's visits; a visit without an exit is closed by hand with its reason.
    @Test
    fun ticketVisitClosedByHand() {
        openFromHome("Servis fişleri")
        scrollTo("Demir Market")
        click("Demir Market")
        scrollTo("Servis ziyaretleri")
        click("Servis ziyaretleri")
        scrollTo("Merkez şube")
        click("Geliştirme Ziyareti")
        compose.onNode(hasSetTextAction() and hasText("Gerekçe")).performTextInput("İmza kağıt formda alındı")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Geliştirme ziyareti kaydedildi.")
        // The visit's mark comes with the list read again after the save.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Geliştirme ziyareti")).fetchSemanticsNodes().isNotEmpty() }
    }

    // SV-17: sharing starts the foreground service as the app does; a fix it takes reaches the stand-in.
    @Test
    fun locationSharedInTheBackground() {
        openFromHome("Saha konumu")
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        click("Konum paylaşımını başlat")
        val service = Robolectric.buildService(ServiceLocationForegroundService::class.java, shadowOf(application).nextStartedService)
        try {
            service.create().startCommand(0, 1)
            waitForText("5 dakikada bir kaydediliyor")
            phoneAt(41.01)
            waitForText("Son ölçüm gönderildi")
        } finally {
            service.destroy()
        }
    }

    private fun openModule(code: String, title: String) {
        openFromHome("Tüm modüller")
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        click(title)
    }

    // SV-18: the service settings from "Tüm modüller": a bad address name is answered under its field, and saved so
    // (with the name left empty) the server refuses each field; saved once mended; a field data-download code is
    // issued with its expiry in Turkish time.
    @Test
    fun serviceSettingsSavedAndDownloadCodeIssued() {
        openModule("SRV01", "Servis ayarları")
        scrollTo("Servis adresi adı")
        val name = compose.onNode(hasSetTextAction() and hasText("Servis adı"))
        val slug = compose.onNode(hasSetTextAction() and hasText("Servis adresi adı"))
        name.performTextClearance()
        slug.performTextClearance()
        slug.performTextInput("Yeni Servis")
        waitForText("Servis adresi adında 3–80 karakter, küçük harf, rakam ve tire kullanın.")
        click("Kaydet")
        scrollTo("Servis adı alanını doldurun.\nServis adresi adında 3–80 karakter")
        scrollTo("Servis adresi adı")
        name.performTextInput("Yeni Teknik Servis")
        slug.performTextClearance()
        slug.performTextInput("yeni-servis")
        click("Kaydet")
        scrollTo("Servis ayarları kaydedildi.")
        compose.waitUntil(60_000) { !has("Servis adresi adında") }
        scrollTo("Saha Kayıt İndirilebilir CSV Kodu Oluştur")
        click("Saha Kayıt İndirilebilir CSV Kodu Oluştur")
        waitForText("Son geçerlilik")
        waitForText("(Türkiye saati)")
    }

    // SV-18: settings saved by another user since the form was loaded are not overwritten: the save is refused.
    @Test
    fun settingsSavedElsewhereAreNotOverwritten() {
        openModule("SRV01", "Servis ayarları")
        scrollTo("Servis adı")
        synchronized(StandIn.server) { StandIn.server.records.getValue("api/v1/service/settings").first().addProperty("rowVersion", "99") }
        compose.onNode(hasSetTextAction() and hasText("Servis adı")).performTextInput(" Merkez")
        click("Kaydet")
        scrollTo("Ayarlar başka bir oturumda değişti; formu yenileyin.")
    }

    // SV-16: where field staff are, from "Tüm modüller": each person with the last point sent; the day's history.
    @Test
    fun fieldStaffLocations() {
        openModule("SRV02", "Servis konumları")
        scrollTo("Can Aydın")
        waitForText("±8 m")
        // Today's history: the seeded points are of an earlier day. (The chip's click action: the
        // filter row may lie at the list's edge.)
        scrollTo("Hareket geçmişi")
        compose.onNodeWithText("Hareket geçmişi").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(60_000) { !has("±8 m") }
    }

    // SV-19: the day's calendar from "Tüm modüller": an entry is planned to a later hour with its reason, and
    // the list read again shows the new time.
    @Test
    fun calendarEntryPlanned() {
        openModule("SRV03", "Servis takvimi")
        waitForText("Servis Takvimi ve Rota")
        scrollTo("SV-503 · Kuzey Fırın")
        click("SV-503 · Kuzey Fırın")
        scrollTo("Planla")
        click("Planla")
        waitForText("Yeniden planla")
        val time = compose.onNode(hasSetTextAction() and hasText("Saat (SS:dd)"))
        time.performTextClearance()
        time.performTextInput("17:30")
        compose.onNode(hasSetTextAction() and hasText("Neden")).performTextInput("Müşteri öğleden sonra uygun")
        compose.onNode(hasClickAction() and hasText("Yeniden planla")).performClick()
        waitForText("Servis planı kaydedildi.")
        scrollTo("17:30")
    }

    // SV-19: a person's route of the day is re-ordered only with a reason: the button waits for it.
    @Test
    fun calendarRouteOrderNeedsReason() {
        openModule("SRV03", "Servis takvimi")
        click("Servis elemanı · Tüm servis elemanları")
        click("Can Aydın")
        click("Uygula")
        scrollTo("Sıralamayı uygula")
        val apply = { compose.onNode(hasClickAction() and hasText("Sıralamayı uygula")) }
        apply().assert(!isEnabled())
        compose.onNode(hasSetTextAction() and hasText("Sıra değişiklik nedeni")).performTextInput("Trafik")
        compose.waitUntil(60_000) { runCatching { apply().assert(isEnabled()) }.isSuccess }
        apply().performClick()
        // The notice heads the list, above the route.
        scrollTo("Rota sırası kaydedildi.")
    }

    // SV-20: the service SMS templates from "Tüm modüller": a visit plan text without its placeholders is refused
    // with the server's rule; once mended its preview shows the newest planned ticket; saved, the form read again holds it.
    @Test
    fun smsTemplateSaved() {
        openModule("SRV04", "Servis SMS şablonları")
        waitForText("SMS Yönetimi")
        scrollTo("{FisNo} için ziyaret")
        val plan = { compose.onNode(hasSetTextAction() and hasText("Ziyaret planı")) }
        // The save action is the top bar's second icon, after the way back.
        val save = { compose.onAllNodes(hasClickAction() and !hasSetTextAction()).get(1) }
        plan().performTextClearance()
        plan().performTextInput("{Firma}: ziyaretiniz yarın")
        save().performClick()
        // The refusal heads the list, above the templates (the list reaches past them to the preview row).
        scrollTo("ziyaret planında ayrıca {Tarih} zorunludur")
        plan().performTextClearance()
        plan().performTextInput("{Firma}: {FisNo} ziyareti {Tarih} saatinde")
        // The button, below the templates' own "Önizleme (…)" rows.
        compose.waitUntil(60_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Önizle")) }.isSuccess }
        click("Önizle")
        scrollTo("Önizleme (62 karakter)\nÖrnek Teknik Servis: SV-503 ziyareti 16.12.2026 16:00 saatinde")
        compose.waitUntil(60_000) { runCatching { save().assert(isEnabled()) }.isSuccess }
        save().performClick()
        compose.waitUntil(60_000) { !has("zorunludur") }
        // The screen ignores back while the save runs: press again until it closes.
        compose.waitUntil(60_000) { !has("SMS Yönetimi").also { if (it) compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } } }
        click("Servis SMS şablonları")
        scrollTo("{FisNo} ziyareti {Tarih} saatinde")
    }

    // SV-21: the service SMS log: a failed message is sent again after the question, and a new attempt is queued.
    @Test
    fun smsResent() {
        openModule("SRV05", "Servis SMS kayıtları")
        waitForText("Başarısız")
        click("Yeniden dene")
        click("Yeniden Gönder")
        waitForText("Sırada")
    }
}
