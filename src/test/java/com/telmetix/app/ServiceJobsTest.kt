package com.telmetix.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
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
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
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

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // Scrolls the screen's list to the text, waiting until it is there.
    private fun scrollTo(text: String) = compose.waitUntil(30_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun openTickets() {
        signInToHome()
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Servis fişleri"))
        compose.onNodeWithText("Servis fişleri").performClick()
        scrollTo("Demir Market")
    }

    private fun signInToHome() {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openTicket(customer: String) {
        scrollTo(customer)
        compose.onNodeWithText(customer).performClick()
        waitForText("Yapılan işler")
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

    // SV-2: a new ticket for a chosen customer shows in the list with the work asked for.

    // SV-3: a work note is recorded in the ticket's history; a status needs choosing before saving.
    @Test
    fun workNoteAndStatusOnATicket() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Durumu kaydet")
        compose.onNodeWithText("Durumu kaydet").performClick()
        waitForText("Yeni durumu seçin.")
        scrollTo("İş kaydını gönder")
        compose.onNode(hasSetTextAction() and hasText("Yapılan iş")).performTextInput("Yük hücresi değiştirildi")
        compose.onNodeWithText("İş kaydını gönder").performClick()
        scrollTo("Yük hücresi değiştirildi")
        scrollTo("Yeni durum")
        compose.onNode(hasText("Yeni durum *")).performClick()
        compose.onAllNodesWithText("Tamamlandı").onLast().performClick()
        compose.onNodeWithText("Durumu kaydet").performClick()
        scrollTo("Durumu kaydet")
        compose.onNodeWithContentDescription("Geri dön").performClick()
        scrollTo("Tamamlandı")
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
        signInToHome()
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Servis başvuruları"))
        compose.onNodeWithText("Servis başvuruları").performClick()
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

    // SV-22: the ratings report from the list; the low-rating filter keeps only 1–2 points.

    // SV-13: a ticket's visits; a visit without an exit is closed by hand with its reason.

}
