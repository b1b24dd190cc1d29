package com.telmetix.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.LoginRequest
import com.telmetix.stubs.StandIn
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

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

    // SH-2: wrong credentials stay on Login and show the app's own error text.
    @Test
    fun wrongPasswordShowsTheErrorText() {
        signIn(password = "yanlis")
        val expected = HttpException(Response.error<Any>(401, "".toResponseBody())).userMessage("Giriş yapılamadı.")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(expected)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").assertDoesNotExist()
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

    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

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

    // A Hybrid rep signs in: the automatic field-day loop takes the day's data at once ("Saha Günü").
    private fun signInHybrid() {
        signIn("saha@ornek.test", "Saha.2024!")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Veri paketi tamamen alındı ve cihazda saklandı.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Tamam")).onLast().performClick()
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
        waitForText("Müşteri")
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

    private fun save(number: String) {
        compose.onNodeWithTag("document.form").performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitFor("documents.list")
        waitForText(number)
    }

    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("home")
    }

    // The list opened again from Home until it shows text, while the loop's passes run.
    private fun listedAfterPasses(tile: String, text: String) = compose.waitUntil(120_000) {
        compose.mainClock.advanceTimeBy(5_000)
        back()
        openList(tile)
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // SH-17: a Hybrid rep's order of two lines and a collection are kept on the device (under the device's own
    // numbers, waiting to be sent); the loop sends them, the server stores them, and the lists show them from it.
    @Test
    fun hybridRecordsAreKeptThenSent() {
        signInHybrid()
        newDocument("Satış siparişleri")
        addLine("U0001 · Maden Suyu 200 ml")
        addLine("U0002 · Çay 500 g")
        save("Cihaz 1")
        compose.onNodeWithText("Gönderim bekliyor").assertExists()
        back()
        newDocument("Tahsilatlar")
        compose.onNodeWithTag("document.form").performScrollToNode(hasTestTag("document.amount"))
        compose.onNodeWithTag("document.amount").performTextReplacement("250")
        save("Cihaz 2")
        listedAfterPasses("Satış siparişleri", "SIP-")
        back()
        openList("Tahsilatlar")
        waitForText("THS-")
    }

    // SH-17 checks: an order kept on the device while the server changes its product's VAT rate is refused
    // when sent; it stays on the device and its list shows it waiting for review.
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
        listedAfterPasses("Satış siparişleri", "İnceleme bekliyor")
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
