package com.telmetix.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmetix.app.data.ApiProvider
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

@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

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

    // SH-7: all modules come from the server; a search keeps the matching ones.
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

    // A Hybrid rep signs in; the automatic field-day loop's first pass reads the policy and keeps the offline
    // business package on the device.
    private fun signInHybrid() {
        signIn("saha@ornek.test", "Saha.2024!")
        waitFor("home")
        compose.waitUntil(60_000) { ApiProvider.currentScope?.let { OfflineBusiness.packet(ApiProvider.baseURL, it) } != null }
    }

    // The loop's next passes run as the clock moves on (each waits 10 s).
    private fun passesUntil(text: String) = compose.waitUntil(60_000) {
        compose.mainClock.advanceTimeBy(2_000)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // SH-16: after sign-in the app follows the server's mobile usage policy: a change of the rep's mode to
    // Offline (a new revision) reaches the phone and is announced.
    @Test
    fun changedMobilePolicyReachesThePhone() {
        signInHybrid()
        StandIn.server.mobileUsageMode("saha@ornek.test", "Offline")
        passesUntil("Çevrimdışı mobil kullanım")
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
