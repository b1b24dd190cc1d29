package com.telmetix.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import com.telmetix.stubs.FieldDayStub
import com.telmetix.stubs.OfflineVisitStub
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.stubs.ShadowPrintManager
import com.telmetix.stubs.StandIn
import androidx.compose.ui.test.assertIsNotEnabled
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Sales field jobs, from the app's start against the server stand-in: the field-day panel on Home.
@RunWith(RobolectricTestRunner::class)
class SalesFieldJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // Each test starts on a fresh phone: the field records kept on the device go with the session.
    @After
    fun signOut() {
        ApiProvider.clearSession()
        FieldDayStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitForText(text: String) = try { compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) { dump(text); throw e }
    // A visit module's button, once enabled (it waits while the visit's own steps run; a tap then is lost).
    private fun openVisitModule(label: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(label) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(label) and isEnabled()).performScrollTo().performClick()
    }
    private fun waitForTag(tag: String) = try { compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) { dump(tag); throw e }
    private fun dump(what: String) { println("DUMP waiting for $what: " + compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().joinToString(" || ") { r -> r.children.flatMap { flat(it) }.joinToString(" | ") }) }
    private fun flat(n: androidx.compose.ui.semantics.SemanticsNode): List<String> = n.config.filter { it.key == androidx.compose.ui.semantics.SemanticsProperties.Text || it.key == androidx.compose.ui.semantics.SemanticsProperties.TestTag }.map { it.value.toString() } + n.children.flatMap { flat(it) }

    // The phone's position, fresh, so the day's start and end and a visit find a fix.
    private fun phoneHere() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.01; longitude = 28.97; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    private fun signIn(email: String, ready: String = "Veri al", password: String = "Saha.2024!") {
        phoneHere()
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput(email)
        compose.onNodeWithTag("login.password").performTextInput(password)
        compose.onNodeWithTag("login.submit").performClick()
        waitForText(ready)
    }

    private fun dayEntry(action: String, kilometers: String) {
        val field = if (action == "Güne başla") "Başlangıç kilometresi" else "Gün sonu kilometresi"
        // Home may still be moving (a session notice comes in above the panel, the panel refreshes
        // after the last entry and may close a dialog just opened): open it again then.
        for (attempt in 1..3) {
            compose.onAllNodes(hasText(action)).onFirst().performClick()
            if (runCatching {
                    compose.waitUntil(20_000) { compose.onAllNodes(hasText(field)).fetchSemanticsNodes().isNotEmpty() }
                    compose.onNodeWithText(field).performTextReplacement(kilometers)
                    compose.onAllNodes(hasText(action)).onLast().performClick()
                }.isSuccess) return
        }
        dump(field); error("$action: the kilometre dialog did not stay open")
    }

    private fun download() {
        // The button itself: Home's "Veri alınmadı" also holds "Veri al".
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Veri al")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Veri al").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Verileri yenile")).fetchSemanticsNodes().isEmpty() }
    }

    // SF-2 and SF-1 (online): the day can't start before the day's data is taken; after "Veri al"
    // it starts, and the panel offers to end it. Home shows when the data was last taken.
    @Test
    fun dayStartsOnceTheDataIsTaken() {
        signIn("saha@ornek.test")
        waitForText("Veri alınmadı")
        dayEntry("Güne başla", "1200")
        waitForText("Önce günlük saha verilerini alın.")
        compose.onNodeWithText("İptal").performClick()
        download()
        waitForText("Veri alma: ")
        dayEntry("Güne başla", "1200")
        waitForText("Günü bitir")
    }

    // SF-11: a load put onto the rep's vehicle is taken with the rep's password; a wrong one is refused.
    @Test
    fun vehicleLoadIsTakenWithThePassword() {
        signIn("saha3@ornek.test")
        waitForText("Aracınıza ek yükleme yapıldı")
        compose.onNodeWithText("Parola").performTextInput("yanlis")
        compose.onNodeWithText("Parola ile").performClick()
        waitForText("Parola hatalı.")
        compose.onNodeWithText("Parola").performTextReplacement("Saha.2024!")
        compose.onNodeWithText("Parola ile").performClick()
        waitForText("Araç yüklemesi alındı")
        // The load's goods joined the van's stock.
        val stock = runBlocking { ApiProvider.api.salesFieldOwn() }.getAsJsonArray("stock").map { it.asJsonObject }
        assertEquals("24", stock.single { it["productCode"].asString == "U0001" }["quantity"].asString)
    }

    // SF-4: once the day is open, a customer of today's route is visited: the visit starts from the
    // customer sheet, opens the visit workspace (where SF-5, SF-6 and SF-10 run), and finishing it
    // marks the customer visited today.
    private fun startVisit(email: String = "saha4@ornek.test") {
        // saha4 works online: the day needs no data package; another rep takes the day's download first.
        if (email == "saha4@ornek.test") signIn(email, "Güne başla") else { signIn(email); download() }
        dayEntry("Güne başla", "100")
        waitForText("Günü bitir")
        compose.onNodeWithTag("sales.route.open").performClick()
        waitForText("Yıldız Market · Bugün ziyaret edilmedi")
        compose.onNodeWithText("Yıldız Market · Bugün ziyaret edilmedi").performClick()
        waitForTag("sales.visit.start")
        compose.onNodeWithTag("sales.visit.start").performScrollTo().performClick()
        waitForTag("sales.visit.finish")
    }

    // SF-5: a sale on open account from the van stock (two of each product) is saved as the visit's sale document.
    private fun sell(vararg products: Int = intArrayOf(502)) {
        openVisitModule("Satış")
        // The product list lies below the fold on a small screen: the rep looks the product up first.
        waitForTag("sales.visit.products.search")
        products.forEach { product ->
            compose.onNodeWithTag("sales.visit.products.search").performTextReplacement("U000${product - 500}")
            waitForTag("sales.visit.quantity.$product")
            compose.onNodeWithTag("sales.visit.quantity.$product").performTextInput("2")
        }
        compose.onNodeWithTag("sales.visit.sale.save").performClick()
        waitForText("Ödeme tipi: Seçin")
        compose.onNodeWithText("Ödeme tipi: Seçin").performClick()
        waitForText("Açık hesap")
        compose.onNodeWithText("Açık hesap").performClick()
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Satış belgesi kaydedilsin mi?")
        compose.onAllNodes(hasText("Kaydet")).onLast().performClick()
        waitForText("Satış özeti")
    }

    // SF-6: a cash collection taken during the visit.
    private fun collect() {
        openVisitModule("Tahsilat")
        waitForTag("sales.visit.collection.amount")
        compose.onNodeWithTag("sales.visit.collection.amount").performScrollTo().performTextInput("250")
        // The page scrolls: its save button may lie below the fold.
        compose.onNodeWithTag("sales.visit.collection.save").performScrollTo().performClick()
        waitForText("tahsilat kaydedilsin mi?")
        compose.onAllNodes(hasText("Kaydet")).onLast().performClick()
        try { compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("sales.visit.collection.amount")).fetchSemanticsNodes().isEmpty() } } catch (e: Throwable) { dump("the saved collection"); throw e }
    }

    @Test
    fun routeCustomerIsVisited() {
        startVisit()
        compose.onNodeWithTag("sales.visit.customer").assertTextEquals("Yıldız Market")
        sell()
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        // SF-6 and SF-10: a cash collection taken during the visit is listed among its documents.
        collect()
        openVisitModule("Dokümanlar")
        waitForText("· Tahsilat ·")
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        compose.onNodeWithTag("sales.visit.finish").performScrollTo().performClick()
        waitForText("Bitir")
        compose.onNodeWithText("Bitir").performClick()
        waitForText("Yıldız Market · Bugün ziyaret edildi")
    }

    // PA-3 and SF-4: the price tier set in the customer's form shows in the rep's visit, with the customer's balance.
    @Test
    fun visitShowsTheTierOfTheCustomerForm() {
        signIn("yonetici@ornek.test", "Menüde ara", "Kobi.2024!")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput("CAR08")
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText("Yıldız Market kartı")
        compose.onNodeWithText("Yıldız Market kartı").performClick()
        waitForText("Klasik fiyat seviyesi")
        compose.onNodeWithText("Klasik fiyat seviyesi").performScrollTo().performClick()
        compose.onNode(hasText("Toptan") and hasAnyAncestor(isPopup())).performClick()
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Firma Ünvanı")).fetchSemanticsNodes().isEmpty() }
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithTag("home").performScrollToNode(hasTestTag("home.logout"))
        compose.onNodeWithTag("home.logout").performClick()
        startVisit()
        waitForText("1.250,50")
        compose.onNodeWithText("Ticari bilgiler").performClick()
        waitForText("Toptan")
    }

    // SF-5 and SF-6 (offline): the started visit opens at once; a sale of two products and a collection
    // are kept on the phone as the visit's documents.
    @Test
    fun offlineRepVisitsWithASaleOfTwoProductsAndACollection() {
        startVisit("saha2@ornek.test")
        sell(502, 503)
        waitForText("Şeker 1 kg · 2")
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        collect()
        openVisitModule("Dokümanlar")
        waitForText("· Tahsilat ·")
        waitForText("· Satış özeti ·")
    }

    // SF-10: a sale the server refuses (another sale took the van's tea first) is given up on the phone,
    // or removed with "Kaydı kaldır" (the server keeps its resolution); the collection after it is sent.
    @Test
    fun refusedSaleIsGivenUpAndTheNextDocumentSent() = refusedSaleLeft("Cihazda vazgeç", "Belgeden vazgeç")

    @Test
    fun refusedSaleIsRemovedAndTheNextDocumentSent() = refusedSaleLeft("Kaydı kaldır", "Kaldır")

    // A refusal the server no longer holds (resolved elsewhere) stays on the phone with the server's own message.
    @Test
    fun refusedSaleResolvedElsewhereShowsTheServersMessage() {
        refusedSale()
        runBlocking { ApiProvider.api.salesFieldVisit("resolve-rejected", com.google.gson.JsonParser.parseString("""{"customerId":101,"error":"Araçta yeterli Çay 500 g yok."}""").asJsonObject) }
        compose.onNodeWithText("Kaydı kaldır").performScrollTo().performClick()
        compose.onNodeWithText("Kaldır").performClick()
        waitForText("Reddedilen kayıt bulunamadı.")
    }

    private fun refusedSale() {
        startVisit()
        runBlocking { ApiProvider.api.salesFieldVisit("sale", com.google.gson.JsonParser.parseString("""{"operationId":"other","warehouseId":72,"lines":[{"productId":502,"quantity":20}]}""").asJsonObject) }
        sell()
        waitForText("Araçta yeterli Çay 500 g yok.")
    }

    private fun refusedSaleLeft(action: String, confirm: String) {
        refusedSale()
        compose.onNodeWithText(action).performScrollTo().performClick()
        compose.onNodeWithText(confirm).performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(action)).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        collect()
        openVisitModule("Dokümanlar")
        waitForText("Sunucuya kaydedildi")
    }

    // SF-4: the rep's own van stock and cash, from the route's page.
    @Test
    fun vansStockAndCashShowTheRepsOwnFigures() {
        signIn("saha@ornek.test")
        compose.onNodeWithTag("sales.route.open").performClick()
        waitForText("Yıldız Market · ")
        compose.onNodeWithText("Araç stoğu").performScrollTo().performClick()
        waitForText("Şeker 1 kg")
        compose.onNodeWithText("Çay 500 g").assertExists()
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        compose.onNodeWithText("Nakit kasa").performScrollTo().performClick()
        waitForText("Tahsilat · Gün sonu tahsilatı")
        compose.onNodeWithText("Bakiye: " + sfMoney(java.math.BigDecimal("1250"))).assertExists()
    }

    // SF-10 (online): the saved sale reaches the server at once; it is printed, and cancelled there with a reason.
    @Test
    fun visitDocumentIsPrintedAndCancelledOnTheServer() {
        startVisit()
        sell()
        waitForText("Sunucuya kaydedildi")
        compose.onNodeWithText("Yazdır").performScrollTo().performClick()
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.any { it.name == "Satış özeti" } }
        compose.onNodeWithText("İptal").performScrollTo().performClick()
        waitForText("Belge iptal edilsin mi?")
        compose.onNodeWithText("İptal et").assertIsNotEnabled()
        compose.onNodeWithText("İptal gerekçesi").performTextInput("Yanlış ürün")
        compose.onNodeWithText("İptal et").performClick()
        waitForText("İptal edildi")
    }

    // SF-5 and SF-6 (Hybrid): the rep's sale and collection take their numbers from the rep's reservation
    // of the day's download.
    @Test
    fun hybridRepNumbersTheVisitsDocuments() {
        startVisit("saha@ornek.test")
        val year = FieldDayStore.today().take(4)
        sell()
        waitForText("SFE${year}000000001")
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        collect()
        openVisitModule("Dokümanlar")
        waitForText("STH${year}000000001")
        // The sent collection joined the rep's cash account: the route opened again shows it there, no longer awaited.
        repeat(6) { if (compose.onAllNodes(hasContentDescription("Geri")).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick() }
        compose.onNodeWithTag("sales.route.open").performClick()
        compose.onNodeWithText("Nakit kasa").performScrollTo().performClick()
        waitForText("Tahsilat · STH${year}000000001")
        compose.onNodeWithText("Güncelleme bekleniyor", substring = true).assertDoesNotExist()
    }

    // SF-7: goods of an earlier sale are taken back during a visit; no more than is returnable, and the
    // return is listed among the visit's documents.
    @Test
    fun goodsAreTakenBackDuringAVisit() {
        startVisit()
        // A click while the workspace still settles after its load can be lost: pressed again until the page opens.
        compose.waitUntil(60_000) {
            compose.onAllNodes(hasText("İade edilebilir: 3", substring = true)).fetchSemanticsNodes().isNotEmpty() ||
                runCatching { compose.onNodeWithText("Satış iadesi").performScrollTo().performSemanticsAction(SemanticsActions.OnClick) }.let { false }
        }
        compose.onNodeWithTag("sales.visit.return.quantity.90001").performTextInput("4")
        waitForText("Miktar, ondalık hassasiyeti veya kalan iade miktarını kontrol edin.")
        compose.onNodeWithTag("sales.visit.return.quantity.90001").performTextReplacement("1")
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("sales.visit.return.save").and(isEnabled())).fetchSemanticsNodes().isNotEmpty() }
        // The save row lies below the fold of the small test screen: the button is pressed through its click action.
        compose.onNodeWithTag("sales.visit.return.save").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("iade kaydedilsin mi?")
        compose.onAllNodes(hasText("Kaydet")).onLast().performClick()
        try { compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("sales.visit.return.save")).fetchSemanticsNodes().isEmpty() } } catch (e: Throwable) { dump("the saved return"); throw e }
        openVisitModule("Dokümanlar")
        waitForText("Satış iadesi ")
    }

    // SF-9: the route's survey is answered during the visit; a number question takes only a number.
    @Test
    fun surveyIsAnsweredDuringAVisit() {
        startVisit()
        waitForText("Vitrin anketi")
        compose.onNodeWithText("Vitrin anketi").performScrollTo().performClick()
        waitForTag("sales.visit.survey.save")
        compose.onNodeWithText("Sayı").performTextInput("çok")
        compose.onNodeWithTag("sales.visit.survey.save").performClick()
        waitForText("Raf sayısı: geçerli sayı girin.")
        compose.onNodeWithText("Sayı").performTextReplacement("4")
        compose.onNodeWithTag("sales.visit.survey.save").performClick()
        waitForText("Vitrin anketi · Tamamlandı")
    }

    // Home's overview for the service technician: his own work from the taken data by status (not a colleague's); a
    // status card lists its tickets and one opens its detail.
    @Test
    fun serviceOverviewListsTheDaysWorkByStatus() {
        signIn("servis@ornek.test")
        download()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Bugünkü saha planı"))
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("home").performScrollToNode(hasText("Atandı")) }.isSuccess }
        compose.onNodeWithText("Atandı").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("home").performScrollToNode(hasText("SV-505 · Deniz Eczanesi")) }.isSuccess }
        compose.onNodeWithText("SV-503 · Kuzey Fırın").assertDoesNotExist()
        compose.onNodeWithText("SV-505 · Deniz Eczanesi").performClick()
        waitForText("Etiket yazıcısı çekmiyor")
    }

    // SV-11: the service technician's own ticket, on a field day with the day's data taken, is worked
    // on the device: the visit starts, the work is written (it may not be blank), up to the approval.
    private fun offlineVisitUpToApproval() {
        signIn("servis@ornek.test")
        download()
        dayEntry("Güne başla", "300")
        waitForText("Günü bitir")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Saha ziyaretlerim"))
        compose.onNodeWithText("Saha ziyaretlerim").performClick()
        waitForText("Müşteri: Deniz Eczanesi")
        compose.onNodeWithText("Müşteri: Deniz Eczanesi").performScrollTo().performClick()
        waitForText("Mesaj")
        // The start button (an icon) is the last action of the ticket's card, after "Mesaj".
        val start = { compose.onNodeWithText("Mesaj").onParent().onChildren().filter(hasClickAction()).onLast() }
        compose.waitUntil(60_000) { runCatching { start().assert(isEnabled()) }.isSuccess }
        start().apply { runCatching { performScrollTo() } }.performClick()
        waitForText("Ziyareti başlat")
        phoneHere()
        compose.onNodeWithText("Ziyareti başlat").performClick()
        waitForText("1/6 · Bilgi")
        waitForText("Deniz Eczanesi")
        next("2/6 · Fotoğraf")
        next("3/6 · İşlem")
        compose.onNodeWithText("Devam").performClick()
        waitForText("Yapılan işi yazın; en fazla 2000 karakter.")
        compose.onNodeWithText("Yapılan iş").performScrollTo().performTextInput("Etiket yazıcısının kafası temizlendi")
        next("4/6 · Parça")
    }

    private fun next(step: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Devam").and(isEnabled())).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Devam").performClick()
        waitForText(step)
    }

    // SV-11, without a connection: the customer signs on the phone; the completed visit stays on the
    // device, closed, until it is sent.
    @Test
    fun offlineVisitIsClosedWithTheCustomersSignature() {
        offlineVisitUpToApproval()
        StandIn.server.offline = true
        next("5/6 · Onay")
        waitForText("İnternet bağlantısı yok. Müşteri imzası alın")
        compose.onNodeWithText("Onay veren kişi").performScrollTo().performTextInput("Deniz Kara")
        compose.onNodeWithTag("offline.visit.signature").performScrollTo().performTouchInput { swipe(Offset(width * 0.1f, height * 0.5f), Offset(width * 0.9f, height * 0.4f), 400) }
        compose.onNode(isToggleable()).performScrollTo().performClick()
        next("6/6 · Çıktı")
        waitForText("Onaylayan: Deniz Kara · İmza")
        StandIn.server.offline = false
        phoneHere()
        compose.onNodeWithText("Ziyareti tamamla").performClick()
        waitForText("Müşteri: Deniz Eczanesi")
        waitForText("Mesaj")
        compose.onNodeWithText("Mesaj").onParent().onChildren().filter(hasClickAction()).onLast().apply { runCatching { performScrollTo() } }.performClick()
        waitForText("Ziyaret cihazda kapatıldı. Gönderim bekliyor; kayıt değiştirilemez.")
    }

    // SV-11, online: the customer approves the work with the code sent to the ticket's phone (a wrong code is
    // refused with the server's message).
    @Test
    fun offlineVisitIsApprovedWithTheSmsCode() {
        offlineVisitUpToApproval()
        next("5/6 · Onay")
        waitForText("SMS gönder")
        compose.onNodeWithText("Onay veren kişi").performScrollTo().performTextInput("Deniz Kara")
        compose.onNodeWithText("SMS gönder").performScrollTo().performClick()
        waitForText("SMS kodu")
        val code = OfflineVisitStub.inbox.last().second.takeLast(6)
        compose.onNodeWithText("SMS kodu").performScrollTo().performTextInput(if (code == "123456") "654321" else "123456")
        compose.onNodeWithText("SMS kodunu onayla").performScrollTo().performClick()
        waitForText("SMS kodu hatalı.")
        compose.onNodeWithText("SMS kodu").performScrollTo().performTextReplacement(code)
        compose.onNodeWithText("SMS kodunu onayla").performScrollTo().performClick()
        waitForText("Müşteri SMS onayı kaydedildi.")
        next("6/6 · Çıktı")
        waitForText("Onaylayan: Deniz Kara · SMS")
    }

    // SV-11 and SH-17: two parts used in the visit, typed as the rows of its parts order, are kept on the device and
    // sent as the ticket's parts order.
    @Test
    fun offlineVisitPartsAreKeptThenSent() {
        offlineVisitUpToApproval()
        openVisitModule("Ürün ekle")
        compose.onNodeWithText("Müşteri no").performTextInput("103")
        listOf("501" to "2", "502" to "1").forEachIndexed { row, (product, quantity) ->
            compose.onNodeWithText("Ürün / hizmet ekle").performScrollTo().performClick()
            listOf("Ürün no" to product, "Miktar" to quantity, "Birim fiyat" to "10").forEach { (label, value) ->
                compose.onAllNodes(hasText(label) and hasSetTextAction())[row].performScrollTo().performTextInput(value)
            }
        }
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Ürün 502 · 1 × 10 · Cihazda kayıtlı")
        compose.waitUntil(60_000) {
            compose.mainClock.advanceTimeBy(2_000)
            OfflineBusiness.journal(ApiProvider.baseURL, ApiProvider.currentScope!!).list().singleOrNull()?.has("receipt") == true
        }
        // Sent, they are the ticket's products, in lira.
        repeat(2) { compose.onAllNodesWithText("Geri").onFirst().performClick() }
        compose.onNodeWithTag("home").performScrollToNode(hasText("Servis fişleri"))
        compose.onNodeWithText("Servis fişleri").performClick()
        val scrollTo = { text: String -> compose.waitUntil(60_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess } }
        scrollTo("Deniz Eczanesi")
        compose.onNodeWithText("Deniz Eczanesi").performClick()
        // The open visit's ticket shows its products from the workflow's fourth step.
        repeat(3) {
            compose.waitUntil(60_000) { compose.onAllNodes(hasText("Sonraki") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Sonraki") and isEnabled()).performClick()
        }
        scrollTo("11.00 TRY")
    }

    // SH-18: the web's decision over the rep's record is rejected with a reason, confirmed by the SMS
    // code sent to the rep's phone; a wrong code is refused.
    @Test
    fun webDecisionIsRejectedWithTheSmsCode() {
        signIn("saha@ornek.test")
        download()
        waitForText("Web kararı · 1 mutabakat")
        compose.onNodeWithText("Web kararı · 1 mutabakat").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Ret veya doğrulama gerekçesi").performScrollTo().performTextInput("Müşteri 155,00 TL ödedi")
        compose.onNodeWithText("SMS ile reddet").performScrollTo().performClick()
        waitForText("6 haneli SMS kodu")
        compose.onNodeWithText("6 haneli SMS kodu").performScrollTo().performTextInput("000000")
        compose.onNodeWithText("Reddi kaydet").performScrollTo().performClick()
        waitForText("SMS kodu hatalı.")
        compose.onNodeWithText("6 haneli SMS kodu").performScrollTo().performTextReplacement(FieldDayStub.inbox.last().second.takeLast(6))
        compose.onNodeWithText("Reddi kaydet").performScrollTo().performClick()
        waitForText("Mutabakat SMS ile reddedildi.")
        compose.onNodeWithText("Web kararı · 1 mutabakat").assertDoesNotExist()
    }

    // SF-1 (offline), SF-8 and SF-3: the day's end may not go below its start; the ended day waits on the
    // device until "Veri gönder" sends it, and the server confirms the transfer.
    @Test
    fun endedDayIsSentWithVeriGonder() {
        signIn("saha2@ornek.test")
        download()
        dayEntry("Güne başla", "500")
        waitForText("Günü bitir")
        dayEntry("Günü bitir", "400")
        waitForText("Bitiş KM başlangıçtan küçük olamaz.")
        compose.onNodeWithText("Gün sonu kilometresi").performTextReplacement("520")
        compose.onAllNodes(hasText("Günü bitir")).onLast().performClick()
        waitForText("Veri gönder")
        // SF-8: the ended day's van stock is counted; every line needs a quantity, and the count
        // waits on the device for "Veri gönder".
        waitForTag("sales.count.offer")
        compose.onNodeWithTag("sales.count.offer").performScrollTo().performClick()
        waitForTag("sales.count.save")
        compose.onNodeWithTag("sales.count.save").performClick()
        waitForText("için geçerli miktar girin.")
        val lines = compose.onAllNodes(hasText("Miktar"))
        lines.fetchSemanticsNodes().indices.forEach { lines[it].performScrollTo().performTextInput("1") }
        compose.onNodeWithTag("sales.count.save").performClick()
        waitForText("Sayım cihazda saklandı. Veri gönder ile yöneticiye iletin.")
        compose.onNodeWithText("Veri gönder").performClick()
        waitForText("Gün tamamlandı · Veriler gönderildi")
    }
}
