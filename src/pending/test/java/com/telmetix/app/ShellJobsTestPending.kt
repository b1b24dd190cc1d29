package com.telmetix.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.stubs.StandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * SH-17 job tests that still fail: the order is kept on the device and listed as "Cihaz 1", but the loop's
 * automatic send may already have run when the list is first read (its row then says "Sunucuya yazıldı"), and
 * reopening the list from Home inside a waitUntil times out; both need their waits reworked.
 */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTestPending {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitFor(tag: String) = compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun signInHybrid() {
        waitFor("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("saha@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Saha.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitFor("home")
        compose.waitUntil(60_000) { ApiProvider.currentScope?.let { OfflineBusiness.packet(ApiProvider.baseURL, it) } != null }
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

}
