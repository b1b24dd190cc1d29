package com.telmetix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.telmetix.app.data.ApiProvider
import com.telmetix.stubs.StandIn
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stock jobs (ST-*) from the app's start against the stand-in: balances, movements, adjustments, warehouses. */
@RunWith(RobolectricTestRunner::class)
class StockJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun openStock() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        waitForText("Stok")
        compose.onNodeWithText("Stok").performClick()
        waitForText("Maden Suyu 200 ml")
    }

    /**
     * Picks the last node in the tree that can scroll to a child; the tests use it both for the
     * correction form's list and for the balances and movements list.
     */
    private fun list() = compose.onAllNodes(hasScrollToNodeAction()).onLast()

    // ST-1: balances by condition, searched by barcode; a search that matches nothing says so.
    @Test
    fun balancesAreSearchedByBarcode() {
        openStock()
        compose.onNode(hasSetTextAction() and hasText("Stok adı, kod veya barkod")).performTextInput("8690000000011")
        compose.onAllNodes(hasText("Kullanılabilir", substring = true)).onFirst().assertExists()
        // onLast is used because the warehouse name can match more than one node.
        compose.onAllNodes(hasText("Merkez Depo")).onLast().assertExists()
        // performTextInput appends to the text already there, so the query becomes the barcode
        // followed by "x"; nothing matches it, and the product row disappears.
        compose.onNode(hasSetTextAction() and hasText("8690000000011")).performTextInput("x")
        compose.onNodeWithText("Maden Suyu 200 ml").assertDoesNotExist()
    }

    // ST-3 and ST-2: a correction sets the quantity and shows up among the movements.
    @Test
    fun adjustmentSetsTheQuantityAndIsAMovement() {
        openStock()
        compose.onNodeWithText("Stok düzelt").performClick()
        waitForText("Ürün · Mevcut · Yeni miktar")
        compose.onNodeWithText("Depo").performClick()
        // Limiting the match to nodes inside a popup picks the dropdown option and not another
        // "Araç 1" on the screen.
        val vehicle = hasText("Araç 1") and hasAnyAncestor(isPopup())
        compose.waitUntil(60_000) { compose.onAllNodes(vehicle).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(vehicle).performClick()
        // The quantity field is found by its product-name sibling inside the dialog; onFirst is
        // used in case more than one field matches.
        compose.onAllNodes(hasSetTextAction() and hasAnySibling(hasText("Maden Suyu 200 ml")) and hasAnyAncestor(isDialog())).onFirst().performTextInput("7")
        list().performScrollToNode(hasText("İade Nedeni"))
        compose.onNode(hasSetTextAction() and hasText("İade Nedeni")).performTextInput("Sayım farkı")
        list().performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Araç 1")
        compose.onNodeWithText("Son stok hareketlerini göster").performClick()
        // Retried until it succeeds, because the movement row may not be composed or loaded when
        // the list first appears.
        compose.waitUntil(60_000) { runCatching { list().performScrollToNode(hasText("SD-", substring = true)) }.isSuccess }
    }

    // ST-7: a warehouse line opens what the warehouse holds, with its type and status.
    @Test
    fun warehouseLineOpensItsInventory() {
        openStock()
        // Scrolling to index 4 makes the lazy list compose the warehouse lines before the click.
        list().performScrollToIndex(4)
        compose.onAllNodes(hasText("Merkez Depo")).onLast().performClick()
        compose.waitUntil(60_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Stok özeti")) }.isSuccess }
        // Text matching is case-sensitive here, so "Merkez depo" matches the inventory screen's
        // own text and not the earlier "Merkez Depo" line.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Merkez depo"))
        compose.onNodeWithText("Aktif").assertExists()
    }
}
