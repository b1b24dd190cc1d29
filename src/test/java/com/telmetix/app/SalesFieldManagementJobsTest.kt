package com.telmetix.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onLast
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

    private fun waitForTag(tag: String) = compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitForText(text: String) = compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun scrollTo(text: String): SemanticsNodeInteraction {
        compose.onAllNodes(hasScrollAction()).onLast().performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    private fun openModule(title: String) {
        waitForTag("login.submit")
        compose.onNodeWithTag("login.email").performTextInput("yonetici@ornek.test")
        compose.onNodeWithTag("login.password").performTextInput("Kobi.2024!")
        compose.onNodeWithTag("login.submit").performClick()
        waitForTag("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        openListed(title)
    }

    private fun openListed(title: String) {
        waitForText("Personel hesapları")
        scrollTo(title).performClick()
    }

    // SF-16: approving a count needs a note; the approval reloads the count as approved, and its debt is
    // taken back ("Borcu geri al"), again only with a note.
    @Test
    fun approveCountWithNote() {
        openModule("Sayım onayları")
        waitForText("Mehmet Kaya")
        compose.onNodeWithText("Mehmet Kaya").performClick()
        waitForText("Son işlem")
        scrollTo("Açıklama zorunludur.")
        compose.onNodeWithText("Onayla").assertIsNotEnabled()
        compose.onNodeWithText("Açıklama zorunludur.").performTextInput("Eksik ürün teslim alındı")
        compose.onNodeWithText("Onayla").performClick()
        compose.onNodeWithText("Evet").performClick()
        waitForText("Sayım Onaylandı.")
        waitForText("Onaylandı")
        compose.waitUntil(60_000) { runCatching { scrollTo("Borcu geri al") }.isSuccess }
        scrollTo("Borcu geri al").performClick()
        compose.onNodeWithText("Evet").performClick()
        // The refusal and the result show at the list's top.
        compose.waitUntil(60_000) { runCatching { scrollTo("Açıklama zorunludur.") }.isSuccess }
        scrollTo("İşlem notu").performTextInput("Sayım hatalı girilmiş")
        scrollTo("Borcu geri al").performClick()
        compose.onNodeWithText("Evet").performClick()
        compose.waitUntil(60_000) { runCatching { scrollTo("Sayım Geri alındı.") }.isSuccess }
    }

    // SF-12: a new sales route needs a name and a sales rep; once saved it opens as the stored route, where a
    // customer is planned on a weekday and listed with it.
    @Test
    fun newRouteIsSavedWithItsRep() {
        openModule("Yeni satış rotası")
        waitForText("Personel · Seçin")
        compose.onNodeWithText("Kaydet").assertIsNotEnabled()
        compose.onNodeWithText("Rota adı").performTextInput("Üsküdar")
        compose.onNodeWithText("Personel · Seçin").performClick()
        waitForText("Zeynep Demir")
        compose.onNodeWithText("Zeynep Demir").performClick()
        compose.onNodeWithText("Kaydet").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Rota adı")).fetchSemanticsNodes().isEmpty() }
        waitForText("Üsküdar")
        compose.onNodeWithText("Müşteri ekle").performClick()
        waitForText("Yıldız Market")
        compose.onNodeWithText("Yıldız Market").performClick()
        scrollTo("Salı").performTextInput("1")
        compose.onNodeWithText("Tamam").performClick()
        waitForText("Hazır")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Salı (1)")
    }

    // SF-13: a survey opens from the list; its answers, sent by the reps, open one by one.
    @Test
    fun surveyAnswersAreOpened() {
        openModule("Saha anketleri")
        waitForText("Vitrin anketi")
        compose.onNodeWithText("Vitrin anketi").performClick()
        waitForText("1 yanıtı görüntüle")
        compose.onNodeWithText("1 yanıtı görüntüle").performClick()
        waitForText("Sonuçları Excel olarak dışa aktar")
        compose.onNodeWithText("Yıldız Market").performClick()
        waitForText("Raf sayısı")
        compose.onNodeWithText("3").assertExists()
    }

    // SF-13: a new survey needs a name, a route and a question; once saved it is listed with its route and keeps its end date.
    @Test
    fun newSurveyIsListedWithItsRoute() {
        openModule("Yeni saha anketi")
        waitForText("Hedef rota · Seçin")
        compose.onNodeWithText("Anket adı").performTextInput("Raf düzeni")
        scrollTo("Soru").performTextInput("Raf dolu mu?")
        scrollTo("Bitiş (isteğe bağlı)").performTextInput("2026-12-31")
        scrollTo("Anketi oluştur").assertIsNotEnabled()
        scrollTo("Hedef rota · Seçin").performClick()
        waitForText("Moda")
        compose.onNodeWithText("Moda").performClick()
        scrollTo("Anketi oluştur").performClick()
        // The form stays as typed; the save is done once its progress bar is gone.
        compose.waitUntil(60_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasContentDescription("Geri")).onLast().performClick()
        openListed("Saha anketleri")
        waitForText("Raf düzeni")
        waitForText("Moda · 0 yanıt")
        // Reopened, it keeps the end date typed at its creation.
        compose.onNodeWithText("Raf düzeni").performClick()
        waitForText("2026-12-31")
    }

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

    // SF-14: a new vehicle needs valid kilometres; once saved it opens with its driver and kilometres.
    @Test
    fun newVehicleIsSavedWithItsDriver() {
        openModule("Araçlar")
        waitForText("34 ABC 123")
        compose.onNodeWithText("Yeni araç").performClick()
        waitForText("Plaka")
        compose.onNodeWithText("Plaka").performTextInput("06 XYZ 42")
        scrollTo("KM değerini düzelt").performTextInput("-5")
        scrollTo("Sürücü · Seçin").performClick()
        waitForText("Zeynep Demir")
        compose.onNodeWithText("Zeynep Demir").performClick()
        scrollTo("Kaydet").performClick()
        scrollTo("Kilometreyi kontrol edin.")
        scrollTo("KM değerini düzelt").performTextReplacement("100")
        scrollTo("Kaydet").performClick()
        waitForText("Güncel KM")
        compose.onNodeWithText("06 XYZ 42").assertExists()
        compose.onNodeWithText("Zeynep Demir").assertExists()
        compose.onNodeWithText("100").assertExists()
    }
}
