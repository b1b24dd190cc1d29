package com.telmetix.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.telmetix.app.data.ApiProvider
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
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(code: String, title: String) {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    // AD-6: the audit list, then a search by tracking number keeps the matching record.
    @Test
    fun auditRecordsFilterBySearch() {
        openModule("YON01", "Denetim kayıtları")
        waitForText("Ekleme")
        compose.onNode(hasSetTextAction() and hasText("Kullanıcı, şube, varlık veya takip numarası")).performTextInput("TRK-502")
        compose.onNodeWithText("Ara").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ekleme")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Silme").assertExists()
    }

    // AD-7: revoking a desktop device removes it from the list.
    @Test
    fun desktopDeviceRevoked() {
        openModule("YON02", "Masaüstü cihazları")
        waitForText("Kasa bilgisayarı")
        compose.onNodeWithText("Bağlantıyı keser").performClick()
        compose.onNodeWithText("Kes").performClick()
        waitForText("Bu hesapta etkin masaüstü aygıtı yok.")
    }

    // AD-8: the device history lists each user's day; opening one shows its devices.
    @Test
    fun userDeviceHistoryOpensADay() {
        openModule("YON03", "Kullanıcı cihazları")
        compose.waitUntil(30_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Saha Personeli")) }.isSuccess }
        compose.onNodeWithText("Saha Personeli").performClick()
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
}
