package com.telmetix.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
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

// Catalog, stock and party jobs opened from "Tüm modüller" (their paths go through ManagementScreen);
// goes into src/test/java once NativeModulesScreen is in the build.
@RunWith(RobolectricTestRunner::class)
class PartiesCatalogRoutesTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun openModule(title: String) {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        waitForText("Ürünler")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    private fun pick(label: String, choice: String) {
        compose.onNodeWithText(label).performClick()
        compose.onNodeWithText(choice).performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    // CA-9: product definitions grouped by kind.
    @Test
    fun productDefinitionsAreListed() {
        openModule("Ürün tanımları")
        waitForText("İçecek")
    }

    // CA-10: a new unit needs a name and a symbol; created, it is listed as "symbol · precision".
    @Test
    fun newUnitIsListed() {
        openModule("Ölçü birimleri")
        waitForText("Adet")
        compose.onNodeWithText("Yeni ölçü birimi").performClick()
        waitForText("Sembol")
        field("Ad").performTextInput("Koli")
        field("Sembol").performTextInput("kl")
        compose.onNodeWithText("Oluştur").performClick()
        waitForText("Koli")
    }

    // CA-11: a price list opens its record.
    @Test
    fun priceListOpens() {
        openModule("Fiyat listeleri")
        waitForText("Perakende")
        compose.onNodeWithText("Perakende").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("PL01", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    // CA-12: a new price list with one product's price is listed.

    // ST-4 and ST-5: a transfer between warehouses is listed with its number.

    // ST-6: a new warehouse is saved and listed.

    // PA-4: customer definitions by kind.
}
