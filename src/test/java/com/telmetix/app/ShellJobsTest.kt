package com.telmetix.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.LoginRequest
import com.telmetix.app.data.MobileDiagnosticEvent
import com.telmetix.app.data.MobileDiagnosticQueue
import com.telmetix.app.data.MobileDiagnostics
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.stubs.StandIn
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // Each test starts on a fresh phone: the records kept on the device go with the session.
    @After
    fun signOut() {
        ApiProvider.clearSession()
        FieldDayStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(tag: String) = compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun signIn(email: String = "yonetici@ornek.test", password: String = "Kobi.2024!") {
        waitFor("login.submit")
        compose.onNodeWithTag("login.email").performTextInput(email)
        compose.onNodeWithTag("login.password").performTextInput(password)
        compose.onNodeWithTag("login.submit").performClick()
    }

    // SH-1 (no stored session) and SH-2: the login form, then Home with the user's modules.
    @Test
    fun signInWithSeededUserOpensHomeWithItsModules() {
        waitFor("login.submit")
        compose.onNodeWithText("Hesabınıza giriş yapın").assertExists()
        signIn()
        waitFor("home")
        compose.onNodeWithText("Ürünler").assertExists()
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
    }

    // SH-2: wrong credentials stay on Login and show the server's refusal.
    @Test
    fun wrongPasswordShowsTheErrorText() {
        signIn(password = "yanlis")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("E-posta veya şifre hatalı.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").assertDoesNotExist()
    }

    // SH-4: the test system and the way back both reach the server the app started on.
    @Test
    fun testSystemSwitchAndBackKeepTheServer() {
        waitFor("login.testSystem")
        compose.onNodeWithTag("login.testSystem").performScrollTo().performClick()
        waitForText("TEST SİSTEMİ", substring = true)
        compose.onNodeWithTag("login.testSystem").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("TEST SİSTEMİ", substring = true)).fetchSemanticsNodes().isEmpty() }
        signIn()
        waitFor("home")
    }

    // SH-1: the Offline rep's recovery notice leaves with the rep's session.
    @Test
    fun recoveryNoticeStaysWithItsSession() {
        signIn("saha2@ornek.test", "Saha.2024!")
        waitForText("Offline mod: kayıtlı veri paketi korundu", substring = true)
        compose.onNodeWithTag("home.logout").performClick()
        signIn()
        waitFor("home")
        assertTrue(runCatching { waitForText("Offline mod: kayıtlı veri paketi korundu", substring = true, timeout = 5_000) }.isFailure)
    }

    // SH-14: sign-out returns to Login and the server session is gone.
    @Test
    fun signOutReturnsToLogin() {
        signIn()
        waitFor("home.logout")
        compose.onNodeWithTag("home.logout").performClick()
        waitFor("login.submit")
        compose.onNodeWithText("Hesabınıza giriş yapın").assertExists()
    }

    // SH-6: "Menüde ara" keeps only the matching tiles.
    @Test
    fun menuSearchFiltersTheModules() {
        signIn()
        waitFor("home")
        compose.onNode(hasSetTextAction() and hasText("Menüde ara")).performTextInput("kasa")
        compose.onNodeWithText("Kasa").assertExists()
        compose.onNodeWithText("Ürünler").assertDoesNotExist()
    }

    // SH-7: all modules come from the server; a search keeps the matching ones; a module opens its screen (the registers).
    @Test
    fun allModulesSearchByQuery() {
        signIn()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        // The list composes only the rows that show: it is loaded once it scrolls to "Ürünler"; then back to its search.
        val list = hasScrollToNodeAction()
        compose.waitUntil(10_000) { runCatching { compose.onAllNodes(list).onFirst().performScrollToNode(hasText("Ürünler")) }.isSuccess }
        compose.onAllNodes(list).onFirst().performScrollToNode(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("kasa")
        compose.onNodeWithContentDescription("Ara").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Kasa")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ürünler").assertDoesNotExist()
        compose.onNodeWithText("Kasa").performClick()
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithTag("cash").performScrollToNode(hasText("Merkez Kasa · TRY")) }.isSuccess }
    }

    // SH-13: when the user signs in on another device, the next session check returns to Login.
    @Test
    fun sessionEndedElsewhereReturnsToLoginWithNotice() {
        signIn()
        waitFor("home")
        val other = OkHttpClient()
        other.newCall(Request.Builder().url(ApiProvider.baseURL + "api/v1/auth/login")
            .post("""{"email":"yonetici@ornek.test","password":"Kobi.2024!"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Oturumunuz sona erdi", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.submit").assertExists()
    }


    // SH-9: a new password shorter than the server's policy can't be sent.
    @Test
    fun passwordChangeRefusedByPolicy() {
        signIn()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Şifre değiştir"))
        compose.onNodeWithText("Şifre değiştir").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("En az 8 karakter")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Mevcut şifre")).performTextInput("Kobi.2024!")
        compose.onNode(hasSetTextAction() and hasText("Yeni şifre")).performTextInput("Ki.1")
        compose.onNode(hasSetTextAction() and hasText("Yeni şifre tekrar")).performTextInput("Ki.1")
        compose.onNodeWithText("Şifreyi güncelle").assertIsNotEnabled()
    }

    private fun openTile(title: String) {
        signIn()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    private fun waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    // SH-8: the help centre lists the Android topics and opens one's article.
    @Test
    fun helpCentreOpensAnArticle() {
        openTile("Yardım")
        waitForText("Giriş yapma")
        compose.onNodeWithText("Giriş yapma").performClick()
        waitForText("Hesabınıza e-posta adresiniz veya telefon numaranızla girin.")
    }

    // SH-12: the bell on Home counts the unacknowledged warnings and errors.
    @Test
    fun notificationBellCountsUnread() {
        signIn()
        waitFor("home")
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Bildirimler, 1 okunmamış")).fetchSemanticsNodes().isNotEmpty() }
    }

    // SH-11: an unread announcement is marked read on the server and the list shows it read.
    @Test
    fun announcementMarkedRead() {
        openTile("Bildirimler")
        waitForText("Yeni sürüm")
        compose.onNodeWithText("Okundu yap").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Okundu yap")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Android 2.36.10 yayında.").assertExists()
    }

    // SH-11: on the notifications' route (module "Duyurular", `/bildirimler`) a card opens the service tickets, another
    // its web-store order.
    @Test
    fun announcementsOpenServiceTicketsAndMarketOrder() {
        openTile("Tüm modüller")
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput("BIL01")
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText("Duyurular")
        compose.onNodeWithText("Duyurular").performClick()
        val list = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
        compose.waitUntil(30_000) { runCatching { list.performScrollToNode(hasText("Servis fişlerini aç")) }.isSuccess }
        compose.onNodeWithText("Servis fişlerini aç").performClick()
        compose.waitUntil(30_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Demir Market")) }.isSuccess }
        compose.onNodeWithContentDescription("Geri dön").performClick()
        compose.waitUntil(30_000) { runCatching { list.performScrollToNode(hasText("B2C siparişini aç")) }.isSuccess }
        compose.onNodeWithText("B2C siparişini aç").performClick()
        waitForText("B2C-1001", timeout = 30_000)
    }

    // A Hybrid rep signs in; the automatic field-day loop's first pass reads the policy and keeps the offline
    // business package on the device.
    private fun signInHybrid() {
        signIn("saha@ornek.test", "Saha.2024!")
        waitFor("home")
        compose.waitUntil(60_000) { ApiProvider.currentScope?.let { OfflineBusiness.packet(ApiProvider.baseURL, it) } != null }
    }

    // The loop's next passes run as the clock moves on (each waits 10 s).
    private fun passesUntil(done: () -> Boolean) = compose.waitUntil(60_000) {
        compose.mainClock.advanceTimeBy(2_000)
        done()
    }

    private fun passesUntil(text: String) = passesUntil { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // SH-16: after sign-in the app follows the server's mobile usage policy: a change of the rep's mode to
    // Offline (a new revision) reaches the phone and is announced.
    @Test
    fun changedMobilePolicyReachesThePhone() {
        signInHybrid()
        StandIn.server.mobileUsageMode("saha@ornek.test", "Offline")
        passesUntil("Çevrimdışı mobil kullanım")
    }

    // The commands kept on the device (the app's journal of them).
    private fun kept() = OfflineBusiness.journal(ApiProvider.baseURL, ApiProvider.currentScope!!).list()

    private fun openList(tile: String) {
        compose.onNodeWithTag("home").performScrollToNode(hasText(tile))
        compose.onNodeWithText(tile).performClick()
        waitFor("documents.list")
    }

    // A new document of the list's kind for the seeded customer.
    private fun newDocument(tile: String) {
        openList(tile)
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("documents.new") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Müşteri", timeout = 60_000)
        compose.onNodeWithText("Müşteri").performClick()
        compose.onAllNodes(hasText("M0001 · Yıldız Market")).onLast().performClick()
    }

    // A line of two at a typed price (the device prices a kept order from it).
    private fun addLine(product: String) {
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        compose.onNodeWithText("Ürün").performClick()
        compose.onAllNodes(hasText(product)).onLast().performClick()
        compose.onNodeWithTag("line.quantity").performTextReplacement("2")
        compose.onNodeWithTag("line.price").performTextReplacement("10")
        compose.onNodeWithContentDescription("Ürün ekle").performClick()
    }

    // Saved on the device, the record is listed under the device's own number.
    private fun save(number: String) {
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitFor("documents.list")
        waitForText(number, timeout = 60_000)
    }

    // The commands kept on the device are stored on the server, and the package taken after the send lists them.
    private fun allStored(count: Int) = passesUntil {
        val stored = OfflineBusiness.packet(ApiProvider.baseURL, ApiProvider.currentScope!!)?.getAsJsonArray("includedOperations")?.map { it.asString }.orEmpty()
        kept().size == count && kept().all { it.has("receipt") && it["operationId"].asString in stored }
    }

    // A button of the transfer dialog, pressed through its click action (a touch misses that dialog under Robolectric).
    private fun press(text: String) = compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("home")
    }

    // The rep, where the phone has a fix, takes the day's data, starts the day and sends from it.
    private fun sendFromTheStartedDay() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.01; longitude = 28.97; accuracy = 8f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        compose.onNodeWithTag("home").performScrollToNode(hasText("Veri al"))
        compose.onNodeWithText("Veri al").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Verileri yenile")).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasText("Güne başla")).onFirst().performClick()
        waitForText("Başlangıç kilometresi")
        compose.onNodeWithText("Başlangıç kilometresi").performTextReplacement("100")
        compose.onAllNodes(hasText("Güne başla")).onLast().performClick()
        val send = hasContentDescription("Sunucuya gönder") and isEnabled()
        compose.waitUntil(60_000) { compose.onAllNodes(send).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(send).performClick()
    }

    // SF-3: an Offline rep's open day is synchronized in full: its records are sent, the day's package is taken
    // again (its next revision) and the synchronization is confirmed, which closes the transfer.
    @Test
    fun openDayIsSynchronizedInFull() {
        signIn("saha2@ornek.test", "Saha.2024!")
        waitFor("home")
        sendFromTheStartedDay()
        compose.waitUntil(60_000) {
            FieldDayStore.get().bundle(ApiProvider.baseURL, ApiProvider.currentScope!!, ApiProvider.currentPermissions)?.get("revision")?.asString == "2" &&
                compose.onAllNodes(hasText("Tekrar gönder")).fetchSemanticsNodes().isEmpty()
        }
    }

    // SH-17: a Hybrid rep's order of two lines and a collection are kept on the device (under the device's own
    // numbers); the loop sends them, the server stores them, and the lists show them from it.
    @Test
    fun hybridRecordsAreKeptThenSent() {
        signInHybrid()
        newDocument("Satış siparişleri")
        addLine("U0001 · Maden Suyu 200 ml")
        addLine("U0002 · Çay 500 g")
        save("Cihaz 1")
        back()
        newDocument("Tahsilatlar")
        compose.onNodeWithTag("document.form").performScrollToNode(hasTestTag("document.amount"))
        compose.onNodeWithTag("document.amount").performTextReplacement("250")
        save("Cihaz 2")
        compose.onNodeWithText("250,00 TRY").assertExists()
        back()
        allStored(2)
        openList("Satış siparişleri")
        waitForText("SIP-", substring = true, timeout = 30_000)
        back()
        openList("Tahsilatlar")
        waitForText("THS-", substring = true, timeout = 30_000)
    }

    // SH-17 checks: an order kept on the device while the server changes its product's VAT rate is refused
    // when sent; it stays on the device and its list shows it waiting for review. The rep takes the day's data,
    // starts the day and sends: the failed send's review lists the order; keeping the device's order, rebuilt on
    // the new rate, has the server store it.
    @Test
    fun keptOrderRefusedAsConflictWaitsForReview() {
        signInHybrid()
        newDocument("Satış siparişleri")
        addLine("U0001 · Maden Suyu 200 ml")
        save("Cihaz 1")
        // A manager changes the product's VAT rate on the server.
        val other = OkHttpClient()
        val login = other.newCall(Request.Builder().url(ApiProvider.baseURL + "api/v1/auth/login")
            .post("""{"email":"yonetici@ornek.test","password":"Kobi.2024!"}""".toRequestBody("application/json".toMediaType())).build()).execute()
        val cookie = login.header("Set-Cookie").orEmpty().substringBefore(';').also { login.close() }
        other.newCall(Request.Builder().url(ApiProvider.baseURL + "api/v1/commands/products/501").header("Cookie", cookie)
            .put("""{"vatRate":10}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        back()
        passesUntil { kept().any { it.get("review")?.asBoolean == true } }
        openList("Satış siparişleri")
        waitForText("İnceleme bekliyor", timeout = 30_000)
        back()
        sendFromTheStartedDay()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("İncele") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        press("İncele")
        press("Cihaz 1 · İnceleme bekliyor")
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Cihazı kullan") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("KDV %10", substring = true).assertExists()
        press("Cihazı kullan")
        compose.onNodeWithText("Onayla").performClick()
        waitForText("Tekrar gönder", timeout = 30_000)
        press("Kapat")
        allStored(1)
        openList("Satış siparişleri")
        waitForText("SIP-", substring = true, timeout = 30_000)
    }

    // SH-3: the recovery dialog sends the reset request and confirms it.
    @Test
    fun forgotPasswordSendsTheResetLink() {
        waitFor("login.forgotPassword")
        compose.onNodeWithTag("login.forgotPassword").performClick()
        compose.onNodeWithTag("recovery.identifier").performTextInput("yonetici@ornek.test")
        compose.onNodeWithText("Bağlantı gönder").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Şifre yenileme bağlantısı gönderildi.")).fetchSemanticsNodes().isNotEmpty() }
    }
}

@RunWith(RobolectricTestRunner::class)
class ShellRestoreTest {
    init {
        StandIn.start()
        // A session signed in before the start: its cookie is what MainActivity restores.
        ApiProvider.initialize(ApplicationProvider.getApplicationContext())
        runBlocking { ApiProvider.api.login(LoginRequest("saha@ornek.test", "Saha.2024!")) }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    // SH-1 and SH-6: a stored session opens Home; a sales rep without web access sees only sales menus.
    @Test
    fun storedSessionOpensHome() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Kasa").assertDoesNotExist()
        compose.onNodeWithText("Ürünler").assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class ShellDiagnosticsTest {
    init {
        // The phone starts without a connection: the login screen's first request fails.
        StandIn.start().offline = true
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    // The failures kept on the device before sign-in (MobileDiagnostics' queue, read in place).
    private fun queued(): List<MobileDiagnosticEvent> {
        val diagnostics = MobileDiagnostics::class.java
        val queue = diagnostics.getDeclaredField("queue").apply { isAccessible = true }.get(MobileDiagnostics) as MobileDiagnosticQueue
        val key = diagnostics.getDeclaredMethod("key", String::class.java, MobileSessionScope::class.java).apply { isAccessible = true }.invoke(MobileDiagnostics, ApiProvider.baseURL, null) as String
        return queue.list(key)
    }

    // SH-19: a failure is kept until the server accepts it, then leaves the queue.
    @Test
    fun sentDiagnosticsLeaveTheQueue() {
        compose.waitUntil(30_000) { queued().isNotEmpty() }
        StandIn.server.offline = false
        // An upload is tried once a minute per user; another test's sign-in may have just tried.
        (MobileDiagnostics::class.java.getDeclaredField("attempts").apply { isAccessible = true }.get(MobileDiagnostics) as MutableMap<*, *>).clear()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(30_000) { queued().isEmpty() }
    }
}
