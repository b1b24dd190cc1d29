package com.telmetix.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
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

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String) = compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun signIn(email: String, ready: String = "Veri al") {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The phone's position, fresh, so the day's start and end find a fix.
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.01; longitude = 28.97; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput(email)
        compose.onNodeWithTag("login.password").performTextInput("Saha.2024!")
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
        error("$action: the kilometre dialog did not stay open")
    }

    private fun download() {
        compose.onNodeWithText("Veri al").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Verileri yenile")).fetchSemanticsNodes().isEmpty() }
    }

    // SF-2 and SF-1 (online): the day can't start before the day's data is taken; after "Veri al"
    // it starts, and the panel offers to end it.
    @Test
    fun dayStartsOnceTheDataIsTaken() {
        signIn("saha@ornek.test")
        dayEntry("Güne başla", "1200")
        waitForText("Önce günlük saha verilerini alın.")
        compose.onNodeWithText("İptal").performClick()
        download()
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
    }
}
