package com.telmetix.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Sales field management jobs, from the app's start against the server stand-in.
@RunWith(RobolectricTestRunner::class)
class SalesFieldManagementJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForTag(tag: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(title: String) {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    // SF-16: approving a count needs a note; the approval reloads the count as approved.

    // SF-15: a hand-over moves cash to the target account and the ledger shows it.
    @Test
    fun handOverCashToTargetAccount() {
        openModule("Personel hesapları")
        waitForText("Mehmet Kaya")
        compose.onNodeWithText("Mehmet Kaya").performClick()
        waitForText("Nakit Teslim")
        compose.onNodeWithText("Nakit Teslim").performClick()
        compose.onNodeWithText("Tutar").performTextInput("250")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("İşlem kaydedildi.")
        waitForText("Nakit bakiye: 1000.00")
    }

}
