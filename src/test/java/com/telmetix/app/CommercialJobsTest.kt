package com.telmetix.app

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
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
import org.robolectric.shadows.ShadowDialog

// Commercial jobs from the app's start: Home, "Tüm modüller", the module's path through ManagementScreen.
@RunWith(RobolectricTestRunner::class)
class CommercialJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForTag(tag: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    /** Brings a lazy row with [text] into view (the test screen is small) once it is there. */
    private fun scrollTo(text: String) = compose.waitUntil(30_000) {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performScrollTo().performClick()

    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun openModule(code: String, title: String) {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Modül ara")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithContentDescription("Ara").performClick()
        waitForText(title)
        compose.onNodeWithText(title).performClick()
    }

    // CO-5: a new campaign is checked, saved and listed; its copy is linked to it.

    // CO-6: a new loyalty program is checked, created for a customer and opened; its settings are saved.

    // CO-1 and CO-2: a new post draft is saved, listed, sent for approval and approved.
    @Test
    fun socialPostDraftSavedSentAndApproved() {
        openSocialPosts()
        compose.onNodeWithText("Yeni taslak").performClick()
        waitForText("Fotoğraf seç")
        type("Metin", "Yeni sezon ürünleri mağazada")
        scrollTo("Kaydet")
        click("Kaydet")
        scrollTo("İşlem tamamlandı.")
        compose.onNodeWithText("Geri").performClick()
        waitForText("Yeni sezon ürünleri mağazada")
        compose.onNodeWithText("Taslak").assertExists()
        compose.onNodeWithText("Yeni sezon ürünleri mağazada").performClick()
        scrollTo("Onaya gönder")
        click("Onaya gönder")
        scrollTo("İşlem tamamlandı.")
        scrollTo("Onaya gönder")
        click("Onayla")
        compose.onAllNodesWithText("Onayla").onLast().performClick()
        scrollTo("Onay sonrası yayın kuyruğuna alınır.")
    }

    // CO-3: an approver chosen on the Approvers page is saved and comes back selected.
    @Test
    fun socialApproverChosenAndKept() {
        openSocialPosts()
        scrollTo("Approvers")
        click("Approvers")
        scrollTo("Mehmet Demir")
        compose.onNode(isToggleable()).performClick()
        click("Kaydet")
        scrollTo("İşlem tamamlandı.")
        scrollTo("Mehmet Demir")
        compose.onNode(isToggleable()).assertIsOn()
    }

    private fun openSocialPosts() {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Sosyal medya"))
        compose.onNodeWithText("Sosyal medya").performClick()
        waitForText("Yeni taslak")
    }

    /** Opens the date field's picker, sets the date and confirms it, as a user would. */
    private fun pickDate(label: String, year: Int, month: Int, day: Int) {
        compose.onNodeWithText("$label · ", substring = true).performScrollTo().performClick()
        compose.runOnUiThread {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            dialog.updateDate(year, month - 1, day)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.waitForIdle()
    }
}
