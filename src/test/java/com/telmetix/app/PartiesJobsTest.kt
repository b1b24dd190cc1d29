package com.telmetix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Customer and supplier jobs (PA-*) from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PartiesJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun open(tile: String, firstRow: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        waitForText(tile)
        compose.onNodeWithText(tile).performClick()
        waitForText(firstRow)
    }

    // The record is open once the form is gone and the party's name shows.
    private fun waitForRecord(name: String) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText("Firma Ünvanı")).fetchSemanticsNodes().isEmpty() && compose.onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty()
    }

    // The record's list scrolls until the text is there (it loads after the record opens).
    private fun scrollTo(text: String, substring: Boolean = false) = compose.waitUntil(60_000) { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = substring)) }.isSuccess }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    // PA-1 and PA-8: customers ranked by balance, searched by code; no match says so.
    @Test
    fun customersAreListedWithBalancesAndSearched() {
        open("Müşteriler", "Yıldız Market")
        compose.onAllNodes(hasText("1.250,50", substring = true)).onFirst().assertExists()
        field("Cari, telefon veya kod").performTextInput("T9999")
        compose.onNodeWithText("Ara").performClick()
        waitForText("Listelenecek cari yok.")
    }

    // PA-2, DO-21: a customer's record shows its collection, its actions and balance; "Tahsilat" opens a new collection for that customer.
    @Test
    fun customerRecordShowsItsActions() {
        open("Müşteriler", "Yıldız Market")
        compose.onNodeWithText("Yıldız Market").performClick()
        waitForText("Cari bilgileri")
        scrollTo("MAK-0022")
        scrollTo("İşlemler")
        compose.onNodeWithText("İşlemler").performClick()
        compose.onNodeWithText("Cari dekontu oluştur").assertExists()
        compose.onNodeWithText("Tahsilat").performClick()
        waitForText("Yeni tahsilat")
        waitForText("M0001 · Yıldız Market")
    }

    // Opens the form's picker and takes the choice from its menu (the form may show the same words in another field).
    private fun choose(label: String, choice: String) {
        compose.onNodeWithText(label).performScrollTo().performClick()
        val item = hasText(choice) and hasAnyAncestor(isPopup())
        compose.waitUntil(60_000) { compose.onAllNodes(item).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(item).performClick()
    }

    // PA-3: the form names what is missing and refuses a bad phone; saved on account with its term, city and limit, the
    // record opens with its type and limit and the list names its city.
    @Test
    fun newCustomerIsCheckedThenSaved() {
        open("Müşteriler", "Yıldız Market")
        compose.onNodeWithText("Yeni müşteri").performClick()
        waitForText("Firma Ünvanı")
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        waitForText("Firma Ünvanı gerekli.")
        compose.onNodeWithText("Tip seçin.").assertExists()
        field("Firma Ünvanı").performTextInput("Ege Büfe")
        choose("Tip *", "Perakende")
        choose("Ödeme şekli", "Açık hesap")
        field("Vade (gün)").performScrollTo().performTextInput("45")
        choose("İl", "İzmir")
        choose("İlçe", "Konak")
        choose("Limit", "Limitli")
        field("Limit tutarı").performScrollTo().performTextInput("7500")
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        waitForRecord("Ege Büfe")
        waitForText("Perakende", substring = true)
        scrollTo("Kalan")
        waitForText("7.500,00 TRY")
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        scrollTo("M0004 • İzmir", substring = true)
    }

    // PA-5: suppliers list and a supplier's record.
    @Test
    fun supplierRecordOpensFromTheList() {
        open("Tedarikçiler", "Anadolu Gıda")
        compose.onNodeWithText("Anadolu Gıda").performClick()
        waitForText("T0001 · Toptancı")
    }

    // PA-6: a new supplier is saved and its record opens with its type and tax number.
    @Test
    fun newSupplierIsSaved() {
        open("Tedarikçiler", "Anadolu Gıda")
        compose.onNodeWithText("Yeni tedarikçi").performClick()
        waitForText("Firma Ünvanı")
        field("Firma Ünvanı").performTextInput("Ege Un")
        compose.onNodeWithText("Tip *").performScrollTo().performClick()
        waitForText("Toptancı")
        compose.onNodeWithText("Toptancı").performClick()
        field("Vergi / T.C. No").performScrollTo().performTextInput("1234567890")
        compose.onNodeWithText("Kaydet").performScrollTo().performClick()
        waitForRecord("Ege Un")
        waitForText("Toptancı", substring = true)
        scrollTo("1234567890")
    }

    // PA-9: a debit voucher for a supplier raises the balance its record shows.
    @Test
    fun supplierVoucherRaisesTheBalance() {
        open("Tedarikçiler", "Anadolu Gıda")
        compose.onNodeWithText("Anadolu Gıda").performClick()
        waitForText("T0001 · Toptancı")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Tedarikci makbuz taslagi hazirla"))
        compose.onNodeWithText("Tedarikci makbuz taslagi hazirla").performClick()
        waitForText("Tutar (₺) *")
        field("Tutar (₺) *").performTextInput("100")
        compose.onNodeWithText("Dekontu Kaydet").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Tutar (₺) *")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Bakiye"))
        waitForText("100,00 TRY")
    }

    // The top edge of the shown text's node: rows above others have smaller tops.
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // PA-8: suppliers ranked by balance (the one owed most first), then by name.
    @Test
    fun supplierBalancesAreRankedThenSortedByName() {
        open("Tedarikçiler", "Marmara Ambalaj")
        waitForText("Anadolu Gıda")
        compose.onNodeWithText("300,00", substring = true).assertExists()
        assertTrue(top("Marmara Ambalaj") < top("Anadolu Gıda"))
        compose.onNodeWithText("Sırala").performClick()
        waitForText("Ad A–Z")
        compose.onNode(hasText("Ad A–Z") and hasClickAction()).performClick()
        compose.waitUntil(60_000) { runCatching { top("Anadolu Gıda") < top("Marmara Ambalaj") }.getOrDefault(false) }
    }

    // Clicks through the node's click action once it is there: a dialog's button may lie below the small screen's edge.
    private fun tap(text: String) {
        val node = hasText(text) and hasClickAction()
        compose.waitUntil(60_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(node).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    // Taps the button until the text it opens shows (a tap lost to a frame of the list is tried again).
    private fun tapUntil(button: String, opened: String) {
        var tapped = 0L
        try {
            compose.waitUntil(60_000) {
                val shown = compose.onAllNodes(hasText(opened)).fetchSemanticsNodes().isNotEmpty()
                if (!shown && System.currentTimeMillis() - tapped > 5_000) {
                    tapped = System.currentTimeMillis()
                    runCatching { compose.onAllNodes(hasText(button) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick) }
                }
                shown
            }
        } catch (failure: Throwable) {
            System.err.println(compose.onAllNodes(isRoot()).printToString())
            throw failure
        }
    }

    // PA-9: a customer's voucher is corrected (the old one is cancelled, the new amount stands), then the new one is cancelled with a reason.
    @Test
    fun customerVoucherIsCorrectedThenCancelled() {
        open("Müşteriler", "Yıldız Market")
        compose.onNodeWithText("Yıldız Market").performClick()
        waitForText("Cari bilgileri")
        compose.onNodeWithText("İşlemler").performClick()
        tap("Cari dekontları")
        waitForText("CD-301 · 2026-12-01")
        tapUntil("Düzelt", "Ters kayıt sebebi")
        field("Ters kayıt sebebi").performTextInput("Tutar hatalı")
        field("Tutar (₺) *").performTextReplacement("1000")
        tap("Dekontu Düzelt")
        waitForText("İptal edildi")
        waitForText("1.000,00", substring = true)
        tapUntil("İptal et", "İptal gerekçesi")
        field("İptal gerekçesi").performTextInput("Mükerrer kayıt")
        tap("Dekontu iptal et")
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("İptal edildi")).fetchSemanticsNodes().size == 2 }
    }
}
