package com.telmetix.app

import android.Manifest
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import android.app.Activity
import androidx.compose.ui.test.hasContentDescription
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.telephony.TelephonyManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileUsagePolicy
import kotlinx.coroutines.runBlocking
import com.telmetix.stubs.ShadowPrintManager
import com.telmetix.stubs.StandIn
import java.io.File
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The session's kept work notes and customer contacts live in memory for the whole run (one stand-in address): what one test leaves is dropped.
    @After
    fun signOut() {
        ApiProvider.clearSession()
        MobileUsagePolicy.removeMemory("ServiceWorkOutbox.kt")
        MobileUsagePolicy.removeMemory("ServiceCustomerContact.kt")
    }

    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // Scrolls the screen's list to the text (or node), waiting until it is there.
    private fun scrollTo(text: String) = scrollTo(hasText(text, substring = true))

    private fun scrollTo(node: SemanticsMatcher) = compose.waitUntil(60_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(node) }.isSuccess
    }

    private fun openTickets() {
        openFromHome("Servis fişleri")
        scrollTo("Demir Market")
    }

    private fun openFromHome(label: String, email: String = "yonetici@ornek.test", password: String = "Kobi.2024!") {
        signInToHome(email, password)
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText(label))
        compose.onNodeWithText(label).performClick()
    }

    // Clicks the node with the text once it is there and enabled (a button waits while its list reloads).
    private fun click(text: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and isEnabled()).onFirst().performClick()
    }

    // Opens a picker field and chooses the option (the menu's copy of the text is the last one); the
    // option is chosen through its click action, as a menu placed near the screen's edge may reach past it.
    private fun pick(field: String, option: String) {
        scrollTo(field)
        compose.onNode(hasText(field)).performClick()
        waitForText(option)
        compose.onAllNodes(hasText(option) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(60_000) { compose.onAllNodes(isPopup()).fetchSemanticsNodes().isEmpty() }
    }

    private fun signInToHome(email: String = "yonetici@ornek.test", password: String = "Kobi.2024!") {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput(email)
        compose.onNode(hasTestTag("login.password")).performTextInput(password)
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
    }

    // Waits until no node shows the text (a reload that drops a row).
    private fun waitGone(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    private fun openTicket(customer: String) {
        scrollTo(customer)
        compose.onNodeWithText(customer).performClick()
        scrollTo("Yapılan işler")
    }

    // SV-1: the list shows the branch's tickets; an asset filter keeps only the matching one.
    @Test
    fun ticketListFiltersByAsset() {
        openTickets()
        scrollTo("Yıldız Büfe")
        scrollTo("Cihaz, marka")
        compose.onNode(hasSetTextAction() and hasText("Cihaz, marka, model veya seri no")).performTextInput("Dikomsan")
        compose.onNodeWithText("Uygula").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Yıldız Büfe")).fetchSemanticsNodes().isEmpty() }
        scrollTo("Demir Market")
    }

    // SV-1: a technician without the branch's view lists only the tickets assigned to him.
    @Test
    fun technicianListsOnlyHisTickets() {
        openFromHome("Servis fişleri", "servis@ornek.test", "Saha.2024!")
        scrollTo("Size atanmış işler")
        scrollTo("Deniz Eczanesi")
        compose.onNodeWithText("Demir Market").assertDoesNotExist()
    }

    private fun openTicketForm() {
        openTickets()
        scrollTo("Yeni fiş")
        compose.onNodeWithText("Yeni fiş").performClick()
        waitForText("Yeni servis fişi")
    }

    // SV-2: a ticket for a chosen customer, planned at a local time for a technician, shows in the list at that
    // time and with him, and in his own field visits.
    @Test
    fun createdTicketShowsInTheList() {
        openTicketForm()
        compose.onNode(hasText("Müşteri *")).performClick()
        waitForText("Yıldız Market")
        compose.onNodeWithText("Yıldız Market").performClick()
        scrollTo("Servisi planla")
        // The form's first switch, before "Yeni cihaz oluştur".
        compose.onAllNodes(isToggleable()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        scrollTo("Planlanan tarih/saat (opsiyonel)")
        compose.onNode(hasSetTextAction() and hasText("Planlanan tarih/saat (opsiyonel)")).performTextInput("2026-12-20 14:30")
        pick("Servis elemanı *", "Emre Usta")
        scrollTo("Açıklama *")
        compose.onNode(hasSetTextAction() and hasText("Açıklama *")).performTextInput("Yazıcı kağıt sıkıştırıyor")
        scrollTo("Fişi oluştur")
        compose.onNodeWithText("Fişi oluştur").performClick()
        scrollTo("Servis tarihi: 20.12.2026 14:30")
        openTicket("Yıldız Market")
        scrollTo("Personel: Emre Usta")
        openAsTechnician("Saha ziyaretlerim")
        scrollTo("Müşteri: Yıldız Market")
    }

    // SV-2: a new customer's phone that its field calls invalid keeps the ticket from being saved; saved with a new
    // device, the customer and the device (its asset) are offered on the next ticket.
    @Test
    fun invalidNewCustomerPhoneStopsTheSave() {
        openTicketForm()
        click("Yeni müşteri")
        compose.onNode(hasSetTextAction() and hasText("Müşteri adı *")).performTextInput("Deniz Kafe")
        compose.onNode(hasSetTextAction() and hasText("Müşteri telefon numarası *")).performTextInput("05321234567")
        scrollTo("Açıklama *")
        compose.onNode(hasSetTextAction() and hasText("Açıklama *")).performTextInput("Kasa açılmıyor")
        scrollTo("Fişi oluştur")
        compose.onNode(hasClickAction() and hasText("Fişi oluştur")).assertIsNotEnabled()
        scrollTo("Müşteri telefon numarası *")
        compose.onNode(hasSetTextAction() and hasText("Müşteri telefon numarası *")).performTextReplacement("5321234567")
        scrollTo("Fişi oluştur")
        compose.onNode(hasClickAction() and hasText("Fişi oluştur")).assertIsEnabled()
        scrollTo("Yeni cihaz oluştur")
        compose.onAllNodes(isToggleable()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        listOf("Cihaz adı" to "Kahve makinesi", "Marka" to "Bosch", "Model" to "X1").forEach { (label, value) ->
            scrollTo(label)
            compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
        }
        scrollTo("Fişi oluştur")
        click("Fişi oluştur")
        scrollTo("Kahve makinesi · Bosch · X1")
        scrollTo("Yeni fiş")
        click("Yeni fiş")
        compose.onNode(hasText("Müşteri *")).performClick()
        waitForText("Deniz Kafe")
        compose.onNodeWithText("Deniz Kafe").performClick()
        pick("Varlık (isteğe bağlı)", "Kahve makinesi · Bosch · X1")
    }

    // SV-3: a work note is recorded in the ticket's history; a status needs choosing before saving.
    @Test
    fun workNoteAndStatusOnATicket() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Durumu kaydet")
        compose.onNodeWithText("Durumu kaydet").performClick()
        waitForText("Yeni durumu seçin.")
        scrollTo(hasSetTextAction() and hasText("Yapılan iş"))
        compose.onNode(hasSetTextAction() and hasText("Yapılan iş")).performTextInput("Yük hücresi değiştirildi")
        scrollTo("İş kaydını gönder")
        compose.onNodeWithText("İş kaydını gönder").performClick()
        scrollTo("Yük hücresi değiştirildi")
        scrollTo("Sonraki durum")
        compose.onNode(hasText("Sonraki durum *")).performClick()
        compose.onAllNodesWithText("Tamamlandı").onLast().performClick()
        compose.onNodeWithText("Durumu kaydet").performClick()
        scrollTo("Durumu kaydet")
        compose.onNodeWithContentDescription("Geri dön").performClick()
        scrollTo("Tamamlandı")
    }

    // SV-3: an open ticket is assigned to a listed technician; it then shows with him, assigned, and in his own list.
    @Test
    fun ticketAssignedToATechnician() {
        openTickets()
        openTicket("Yıldız Büfe")
        pick("Personel *", "Emre Usta")
        scrollTo("Atamayı kaydet")
        click("Atamayı kaydet")
        scrollTo("Personel: Emre Usta")
        scrollTo("Atandı")
        openAsTechnician("Servis fişleri")
        scrollTo("Yıldız Büfe")
    }

    // Back from the ticket to Home, signed out, and the module opened as the technician Emre Usta (servis@).
    private fun openAsTechnician(title: String) {
        repeat(2) { compose.onNodeWithContentDescription("Geri dön").performClick() }
        compose.onNode(hasTestTag("home")).performScrollToNode(hasTestTag("home.logout"))
        compose.onNode(hasTestTag("home.logout")).performClick()
        openFromHome(title, "servis@ornek.test", "Saha.2024!")
    }

    // The phone's position now, so a visit's arrival and exit find a fresh fix.
    private fun phoneAt(latitude: Double) {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = 29.03; accuracy = 10f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    // SV-10: a visit on an assigned ticket is started with a note and ended; it shows in the history with its exit.

    // SV-14: a customer's request is accepted with a note; it becomes a ticket the request points at.
    @Test
    fun serviceRequestAcceptedIntoATicket() {
        openFromHome("Servis başvuruları")
        scrollTo("Selin Ak")
        compose.onNodeWithText("Selin Ak").performClick()
        scrollTo("Sonuç açıklaması")
        compose.onNode(hasSetTextAction() and hasText("Sonuç açıklaması")).performTextInput("Yerinde bakım planlandı")
        scrollTo("Kabul et")
        compose.onNodeWithText("Kabul et").performClick()
        scrollTo("Başvuru kabul edildi ve servis fişi oluşturuldu.")
        scrollTo("Oluşturulan fişi aç")
        compose.onNodeWithText("Kabul edildi").assertExists()
    }

    // SV-6: a ticket moved to the deleted ones shows only under "Silinen fişler"; restoring brings it back.
    @Test
    fun deletedTicketMovesToTheDeletedFilterAndBack() {
        openTickets()
        openTicket("Yıldız Büfe")
        moveTicket("Silinenlere taşı", "Mükerrer kayıt")
        scrollTo("Demir Market")
        waitGone("Yıldız Büfe")
        // The filter button is disabled while the list reloads; a click then would be lost.
        scrollTo("Silinen fişler")
        click("Silinen fişler")
        openTicket("Yıldız Büfe")
        moveTicket("Fişi geri al", "Yanlışlıkla silindi")
        scrollTo("Aktif fişler")
        waitGone("Yıldız Büfe")
        click("Aktif fişler")
        scrollTo("Yıldız Büfe")
    }

    // The ticket's button opens the dialog; its button of the same name sends the move with the reason.
    private fun moveTicket(button: String, reason: String) {
        scrollTo(button)
        click(button)
        compose.waitUntil(60_000) { compose.onAllNodes(hasSetTextAction() and hasText("Neden")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Neden")).performTextInput(reason)
        compose.onAllNodesWithText(button).onLast().performClick()
    }

    // SV-5: two products priced in dollars, one at a discount, are ordered for the ticket and listed under its
    // products; a currency without a stored rate is refused.
    @Test
    fun partsOrderSavedOnTheTicket() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Ürün eklemek isteğe bağlıdır.")
        pick("Para birimi", "GBP")
        scrollTo("Kur dönüşümü yapılamadı.")
        pick("Para birimi", "USD")
        scrollTo("Kur: 32.5")
        pick("Ürün", "U0002 · Çay 500 g")
        scrollTo(hasSetTextAction() and hasText("Miktar"))
        compose.onNode(hasSetTextAction() and hasText("Miktar")).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText("Miktar")).performTextInput("2")
        scrollTo("Ürün ekle")
        compose.onNode(hasText("Ürün ekle") and isEnabled()).performSemanticsAction(SemanticsActions.OnClick)
        // The price and the save run in the editor's scope: waited for in place, as a scroll through the
        // list takes the editor out of composition and cancels them.
        waitForText("Çay 500 g · 2 × 2.62 USD")
        // A second part at 10 % discount: 2 × 1.23 less 10 %, plus 1 % VAT.
        pick("Ürün", "U0003 · Şeker 1 kg")
        scrollTo(hasSetTextAction() and hasText("İndirim %"))
        compose.onNode(hasSetTextAction() and hasText("İndirim %")).performTextInput("10")
        scrollTo("Ürün ekle")
        compose.onNode(hasText("Ürün ekle") and isEnabled()).performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Şeker 1 kg · 2 × 1.23 USD · %10 indirim")
        scrollTo("Siparişi kaydet")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Siparişi kaydet") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Siparişi kaydet")).performSemanticsAction(SemanticsActions.OnClick)
        waitGone("Çay 500 g · 2 × 2.62 USD")
        scrollTo("Çay 500 g · 2 adet · 5.76 USD")
        scrollTo("Şeker 1 kg · 2 adet · 2.23 USD")
    }

    // SV-24: the settings' maintenance tools answer from the stored data: a report format is made and
    // then listed; the archive has nothing left to clean; the form backup (the stored tickets) goes to the share sheet.
    @Test
    fun maintenanceToolsRunFromTheSettings() {
        openFromHome("Tüm modüller")
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput("SRV01")
        compose.onNodeWithContentDescription("Ara").performClick()
        click("Servis ayarları")
        scrollTo("Teklif Rapor Şablonu Oluştur")
        click("Teklif Rapor Şablonu Oluştur")
        scrollTo("Teklif rapor formatı oluşturuldu.")
        scrollTo("Teklif Rapor Uzantıları")
        click("Teklif Rapor Uzantıları")
        scrollTo("csv · Teklif geri bildirim raporu")
        scrollTo("Arşivi Temizle")
        click("Arşivi Temizle")
        scrollTo("Temizlenecek dosya bulunamadı.")
        scrollTo("Saha Servis Formu Tam Yedeğini Oluştur")
        click("Saha Servis Formu Tam Yedeğini Oluştur")
        compose.waitUntil(60_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        scrollTo("Saha servis formu yedeği hazırlandı.")
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals("Tam Yedek Paylaş", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("saha-servis-formu-yedek.json", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"code\":\"SV-501\""))
    }

    // SV-7: the ticket's service form, loaded from the server, is handed to the system's print manager.
    @Test
    fun serviceFormHandedToThePrinter() {
        ShadowPrintManager.jobs.clear()
        openTickets()
        openTicket("Demir Market")
        scrollTo("Servis formu SV-501")
        compose.onAllNodesWithText("Yazdır").onFirst().performClick()
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.isNotEmpty() }
        assertEquals("Servis formu SV-501", ShadowPrintManager.jobs.single().name)
        assertEquals("NativePrintAdapter", ShadowPrintManager.jobs.single().adapter.javaClass.simpleName)
    }


    // SV-23: a push about a ticket ("/servis/fisler/501") opens it read-only over the current screen.
    @Test
    fun assignmentPushOpensTheTicketReadOnly() {
        signInToHome()
        // Built on the activity's own intent, as the system hands a singleTop activity its new intent.
        val push = Intent(compose.activity.intent).putExtra("openAnnouncements", true).putExtra("targetUrl", "/servis/fisler/501")
        // The push reaches the running activity as a new intent (singleTop).
        val newIntent = MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
        compose.runOnUiThread { newIntent.invoke(compose.activity, push) }
        waitForText("Servis fişi · SV-501")
        waitForText("Müşteri: Demir Market")
        compose.onNodeWithText("Salt okunur detay · Mevcut ziyaretiniz korunuyor.").assertExists()
        compose.onNodeWithText("Kapat").performClick()
        waitGone("Servis fişi · SV-501")
    }

    // SV-8: the record's correction needs its note; once sent, the ticket shows the corrected request.
    @Test
    fun ticketRecordCorrectedWithANote() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Düzeltici servis kaydı aç")
        compose.onNodeWithText("Düzeltici servis kaydı aç").performClick()
        waitForText("Talep / arıza *")
        compose.onNode(hasSetTextAction() and hasText("Talep / arıza *")).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText("Talep / arıza *")).performTextInput("Terazi sıfır ayarı kayıyor")
        compose.onNodeWithText("Düzeltmeyi gönder").performScrollTo().performClick()
        waitForText("Düzeltme notu alanını doldurun.")
        compose.onNode(hasSetTextAction() and hasText("Düzeltme notu *")).performScrollTo().performTextInput("Arıza yanlış tarif edilmişti")
        compose.onNodeWithText("Düzeltmeyi gönder").performScrollTo().performClick()
        scrollTo("Terazi sıfır ayarı kayıyor")
        compose.onNodeWithText("Kasa terazisi tartmıyor").assertDoesNotExist()
    }

    // SV-15: a new asset is saved from the assets screen; given to no customer, its movement is refused; a repair
    // movement moves it to "Tamirde".
    @Test
    fun serviceAssetCreatedAndTakenInForRepair() {
        openFromHome("Servis varlıkları")
        scrollTo("Terazi")
        compose.onNodeWithContentDescription("Yeni varlık").performClick()
        waitForText("Varlık adı")
        compose.onNode(hasSetTextAction() and hasText("Varlık adı")).performTextInput("Yazar kasa")
        scrollTo("Seri no")
        compose.onNode(hasSetTextAction() and hasText("Seri no")).performTextInput("YK-77")
        scrollTo("Kaydet")
        compose.onNodeWithText("Kaydet").performClick()
        scrollTo("Varlık yeni kayıt sırasını aldı.")
        scrollTo("Hareketi kaydet")
        click("Hareketi kaydet")
        scrollTo("Zimmet için müşteriyi seçin.")
        scrollTo("İşlem · Müşteriye zimmetle / kurulum")
        compose.onNodeWithText("İşlem · Müşteriye zimmetle / kurulum").performClick()
        waitForText("Tamir için geçici teslim al")
        compose.onNodeWithText("Tamir için geçici teslim al").performClick()
        scrollTo("Hareketi kaydet")
        compose.onNodeWithText("Hareketi kaydet").performClick()
        scrollTo("Varlık hareketi kaydedildi.")
        scrollTo("Konum: Tamirde")
    }

    // SV-4: a photo chosen with the system picker is saved on a ticket in progress and withdrawn to be taken again;
    // the customer's drawn signature is saved.
    @Test
    fun pickedPhotoAndSignatureSavedOnTheTicket() {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "etiket.png")
        photo.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII="))
        openTickets()
        openTicket("Ege Kırtasiye")
        scrollTo("Fotoğraf seç")
        compose.onNodeWithText("Fotoğraf seç").performClick()
        val activity = compose.activity
        compose.waitUntil(60_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        compose.runOnUiThread { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) }
        scrollTo("Fotoğraf seçildi.")
        scrollTo(hasSetTextAction() and hasText("Fotoğraf açıklaması"))
        compose.onNode(hasSetTextAction() and hasText("Fotoğraf açıklaması")).performTextInput("Yazıcı etiketi")
        scrollTo("Fotoğrafı kaydet")
        compose.onNodeWithText("Fotoğrafı kaydet").performClick()
        // Withdrawn to be taken again, the photo leaves the ticket (the camera then asks for its permission).
        scrollTo("Bu fotoğrafla durum güncelle")
        click("Bu fotoğrafla durum güncelle")
        waitGone("İşlem öncesi")
        scrollTo("İmzacı")
        compose.onNode(hasSetTextAction() and hasText("İmzacı")).performTextInput("Deniz Ege")
        scrollTo(hasContentDescription("Müşteri imza alanı"))
        compose.onNodeWithContentDescription("Müşteri imza alanı").performTouchInput { swipe(centerLeft, center, 300); swipe(topCenter, bottomCenter, 300) }
        scrollTo("Çiziliş imzayı kabul et")
        compose.onNodeWithText("Çiziliş imzayı kabul et").performClick()
        scrollTo("İmzayı kaydet")
        compose.onNodeWithText("İmzayı kaydet").performClick()
        scrollTo("İmza · Deniz Ege")
    }

    // SV-22: the ratings report from the list; the low-rating filter keeps only 1–2 points.
    @Test
    fun feedbackReportFiltersLowRatings() {
        openTickets()
        scrollTo("Geri Bildirim Gönder")
        compose.onNodeWithText("Geri Bildirim Gönder").performClick()
        scrollTo("Hızlı ve özenli.")
        scrollTo("1–2 puan")
        compose.onNodeWithText("1–2 puan").performClick()
        waitGone("Hızlı ve özenli.")
        scrollTo("Geç gelindi.")
    }

    // A work note written on a ticket that a colleague changed meanwhile: its send is refused (the ticket's
    // row version moved on) and it waits on the device; Home's waiting records open its comparison.
    private fun reviewConflictingWorkNote() {
        writeConflictingWorkNote()
        compose.onNodeWithContentDescription("Geri dön").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        homeClick("Ziyaret / fotoğraf / imza · 1 bekleyen")
        homeClick("İşi güncel veriyle düzelt")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Sunucuyu kullan") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    // The note is written, refused and kept; the list is shown again.
    private fun writeConflictingWorkNote() {
        openTickets()
        openTicket("Kuzey Fırın")
        colleagueChangesTicket()
        scrollTo(hasSetTextAction() and hasText("Yapılan iş"))
        compose.onNode(hasSetTextAction() and hasText("Yapılan iş")).performTextInput("Rezistans değiştirildi")
        scrollTo("İş kaydını gönder")
        compose.onNodeWithText("İş kaydını gönder").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasSetTextAction() and hasText("Rezistans değiştirildi")).fetchSemanticsNodes().isEmpty() }
        // Back to the list (the detail's back waits while its save runs).
        compose.waitUntil(60_000) {
            runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Demir Market")) }.isSuccess
                .also { if (!it) runCatching { compose.onNodeWithContentDescription("Geri dön").performClick() } }
        }
    }

    // The ticket changes on the server as another user's status change would change it.
    private fun colleagueChangesTicket() = runBlocking {
        val rowVersion = ApiProvider.api.serviceTicket(503).get("rowVersion").asString
        ApiProvider.api.serviceTicketStatus(503, mapOf("status" to 2, "rowVersion" to rowVersion))
    }

    // Waits for the decision's outcome without scrolling: a scroll through Home's list takes the
    // panel out of composition, which cancels a decision still under way.
    private fun decided(outcome: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(outcome)).fetchSemanticsNodes().isNotEmpty() }

    private fun homeClick(text: String) {
        compose.waitUntil(60_000) { runCatching { compose.onNode(hasTestTag("home")).performScrollToNode(hasText(text)) }.isSuccess }
        click(text)
    }

    // SV-12: the kept note is compared with the current ticket; keeping the server's record archives it.
    @Test
    fun conflictingWorkNoteKeepsTheServerRecord() {
        reviewConflictingWorkNote()
        homeClick("Sunucudaki güncel fiş")
        homeClick("Sunucuyu kullan")
        click("Onayla")
        decided("Ziyaret / fotoğraf / imza · 0 bekleyen")
        homeClick("Karar geçmişini göster")
        homeClick("Karar kaydedildi · Özgün kanıt korundu")
    }

    // SV-12, the list's waiting work: the kept note shows the server's refusal; deleting it drops it.
    @Test
    fun keptWorkNoteIsShownWithItsRefusalThenDeleted() {
        writeConflictingWorkNote()
        scrollTo("Gönderim bekleyen iş kayıtları")
        scrollTo("Fiş değişmiş. Kaydı ve güncel fişi inceleyin")
        click("Sil")
        waitForText("Bekleyen kayıt silinsin mi?")
        compose.onAllNodesWithText("Sil").onLast().performClick()
        waitGone("Gönderim bekleyen iş kayıtları")
    }

    // A decision on a comparison the ticket has outgrown is refused (the kept record stays to be compared again).
    @Test
    fun staleComparisonIsComparedAgainBeforeTheDecision() {
        reviewConflictingWorkNote()
        colleagueChangesTicket()
        homeClick("Sunucuyu kullan")
        click("Onayla")
        decided("Karar tamamlanamadı. Karşılaştırmayı yenileyin; kanıtlar korundu.")
    }

    // SV-13: a ticket's visits; a visit without an exit is closed by hand with its reason.

    // SV-9: "Ara" opens the phone's dialer on the customer's number; the call then waits on the field visits list
    // until its result is recorded, and the record is sent.
    @Test
    fun customerCallResultRecordedFromTheVisitsList() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.getSystemService(TelephonyManager::class.java)).setVoiceCapable(true)
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+905321112233")), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.phone"; name = "com.example.phone.Dial" }
        })
        openTickets()
        openTicket("Demir Market")
        scrollTo(hasText("Ara"))
        compose.onNodeWithText("Ara").performClick()
        click("Onayla ve ara")
        compose.waitUntil(60_000) { shadowOf(application).peekNextStartedActivity() != null }
        assertEquals("tel:+905321112233", shadowOf(application).nextStartedActivity.dataString)
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty().also { if (!it) compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } } }
        homeClick("Saha ziyaretlerim")
        scrollTo("Bekleyen görüşme · Demir Market")
        click("Sonucu işle")
        click("Görüşüldü")
        compose.onNode(hasSetTextAction() and hasText("Dakika")).performTextInput("3")
        click("Sonucu kaydet")
        waitGone("Bekleyen görüşme")
        waitGone("Gönderim bekleyen iletişim kaydı")
    }
}
