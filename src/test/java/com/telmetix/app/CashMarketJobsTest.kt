package com.telmetix.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cash (CS) and market (MK) jobs, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CashMarketJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitText(text: String, substring: Boolean = false) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the list (by default the first one) until a row with the text is composed (lists load and compose lazily). */
    private fun scrollTo(list: String?, text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        runCatching {
            (if (list == null) compose.onAllNodes(hasScrollToNodeAction()).onFirst() else compose.onNodeWithTag(list)).performScrollToNode(hasText(text, substring))
        }.isSuccess
    }

    private fun open(tile: String, list: String) {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("home").performScrollToNode(hasText(tile))
        compose.onNodeWithText(tile).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag(list)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun field(label: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring)).onFirst()

    private fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        // The click action itself: a dialog's button may lie below a small screen's edge.
        compose.onAllNodes(hasText(text, substring) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun pick(label: String, option: String) {
        waitText(label)
        compose.onAllNodes(hasText(label) and hasClickAction()).onFirst().performClick()
        click(option)
    }

    private fun openRegister(list: String, name: String) {
        scrollTo(list, "$name · TRY")
        click("$name · TRY")
        scrollTo(list, "Para Girişi")
    }

    // CS-1, CS-4 and CS-6: a register's day shows money typed in; its reversal adds the counter-entry.

    // CS-2 and CS-3: a new register is listed, renamed, then deleted while still unused.

    // CS-8: a new expense payment shows in the day's list.
    @Test
    fun expensePaymentIsListed() {
        open("Ödemeler", "payments")
        click("Yeni Ödeme")
        waitText("Ödemeyi Kaydet")
        compose.onNodeWithText("Ödemeyi Kaydet").assertIsNotEnabled()
        pick("Kasa", "Merkez Kasa")
        field("Alıcı").performTextInput("Elektrik idaresi")
        field("Tutar").performTextInput("75")
        click("Ödemeyi Kaydet")
        waitText("Elektrik idaresi")
    }

    // CS-9: a supplier payment is listed, then cancelled with a reason.
    @Test
    fun supplierPaymentIsListedAndCancelled() {
        open("Tedarikçi ödemeleri", "supplierPayments")
        click("Yeni Tedarikçi Ödemesi")
        pick("Tedarikçi", "Anadolu Gıda")
        pick("Kasa", "Merkez Kasa")
        field("Tutar").performTextInput("300")
        click("Tedarikçi Ödemesi Al")
        scrollTo("supplierPayments", "T0001 · Anadolu Gıda")
        click("İptal")
        field("İptal nedeni").performTextInput("Yanlış tutar")
        click("İptal et")
        waitText("İptal edilmiş ödeme paylaşılamaz")
    }

    // MK-7: a new person is saved and found by the list's search.
    @Test
    fun personnelIsCreatedAndSearched() {
        open("Personeller", "personnel")
        waitText("Mehmet Demir")
        click("Yeni Personel")
        field("Ad").performTextInput("Elif")
        field("Soyad").performTextInput("Şahin")
        field("E-posta").performTextInput("elif.ornek.test")
        compose.onNodeWithText("Kaydet").assertIsNotEnabled()
        field("E-posta").performTextReplacement("elif@ornek.test")
        click("Kaydet")
        waitText("Elif Şahin")
        field("Ad, soyad veya e-posta ara").performTextInput("elif")
        compose.onNodeWithText("Mehmet Demir").assertDoesNotExist()
    }

    @Test
    fun moneyInShowsInTheRegistersDayAndReverses() {
        open("Kasa", "cash")
        openRegister("cash", "Merkez Kasa")
        click("Para Girişi")
        field("Tutar", substring = true).performTextInput("150")
        field("Açıklama").performTextInput("Sabah hasılatı")
        click("Kaydet")
        scrollTo("cash", "Sabah hasılatı")
        scrollTo("cash", "Hareketi Geri Al")
        click("Hareketi Geri Al")
        click("Geri almayı onayla")
        scrollTo("cash", "Ters kayıt: Sabah hasılatı")
    }
}
