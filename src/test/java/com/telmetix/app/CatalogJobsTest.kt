package com.telmetix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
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

/** Catalog jobs (CA-*) from the app's start against the stand-in: products, barcodes, labels. */
@RunWith(RobolectricTestRunner::class)
class CatalogJobsTest {
    init {
        StandIn.start()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun signOut() = ApiProvider.clearSession()

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun openProducts() {
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        waitForText("Ürünler")
        compose.onNodeWithText("Ürünler").performClick()
        waitForText("Maden Suyu 200 ml")
    }

    private fun list() = compose.onNode(hasScrollToNodeAction())
    private fun hasScrollToNodeAction() = androidx.compose.ui.test.hasScrollToNodeAction()

    private fun openRecord(name: String) {
        compose.onNodeWithText(name).performClick()
        waitForText("Ürün bilgileri")
    }

    // CA-1: the list searches by name; a search that matches nothing says so.
    @Test
    fun productListSearchesByName() {
        openProducts()
        compose.onNode(hasSetTextAction() and hasText("Kod, ad veya barkod ara")).performTextInput("maden")
        compose.onNodeWithText("Çay 500 g").assertDoesNotExist()
        compose.onNodeWithText("Maden Suyu 200 ml").assertExists()
        compose.onNode(hasSetTextAction() and hasText("maden")).performTextInput("xyz")
        waitForText("Kayıt bulunamadı.")
    }

    // CA-2: the typed barcode finds the product; the scanner asks for the camera first.
    @Test
    fun typedBarcodeFindsTheProductAndScannerNeedsTheCamera() {
        openProducts()
        compose.onNode(hasSetTextAction() and hasText("Kod, ad veya barkod ara")).performTextInput("8690000000011")
        compose.onNodeWithText("Maden Suyu 200 ml").assertExists()
        compose.onNodeWithText("Çay 500 g").assertDoesNotExist()
        compose.onNodeWithText("Barkod").performClick()
        waitForText("Barkod okutmak için kamera izni gerekiyor", substring = true)
    }

    // CA-3: a product's record shows its facts and barcode.
    @Test
    fun productRecordShowsItsBarcode() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        compose.onAllNodes(hasText("8690000000011", substring = true)).onFirst().assertExists()
    }

    // CA-4: a new product needs a price; saved, its record opens.
    @Test
    fun newProductNeedsAPriceThenOpensItsRecord() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        compose.onNodeWithText("Ürün Ekle").performClick()
        waitForText("Ürün adı")
        compose.onNode(hasSetTextAction() and hasText("Ürün adı")).performTextInput("Kahve 250 g")
        list().performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("En az bir fiyat listesine fiyat girin.")
        list().performScrollToNode(hasText("Perakende fiyatı"))
        compose.onNode(hasSetTextAction() and hasText("Perakende fiyatı")).performTextInput("120,50")
        list().performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Ürün bilgileri")
        compose.onAllNodes(hasText("Kahve 250 g")).onFirst().assertExists()
    }

    // CA-5: a product without media shows the gallery's empty note.
    @Test
    fun galleryOfAProductWithoutMediaIsEmpty() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        list().performScrollToNode(hasText("Fotoğraf veya video eklenmemiş.", substring = true))
    }

    // CA-6: a product without a barcode gets one generated on its record.
    @Test
    fun barcodeIsGeneratedForOneProduct() {
        openProducts()
        openRecord("Çay 500 g")
        list().performScrollToNode(hasText("Barkod üret"))
        compose.onNodeWithText("Barkod üret").performClick()
        waitForText("Barkod üretildi: 8690000005024", substring = true)
    }

    // CA-7: batch generation gives the chosen products without a barcode their barcodes.
    @Test
    fun barcodesAreGeneratedForChosenProducts() {
        openProducts()
        compose.onNodeWithText("Barkod oluştur").performClick()
        waitForText("Toplu Barkod Üret")
        compose.onNode(hasSetTextAction() and hasText("Ürün adı veya barkod")).performTextInput("Şeker")
        compose.onNodeWithText("Ara").performClick()
        waitForText("Şeker 1 kg")
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNodeWithText("Üret").performClick()
        waitForText("1 ürüne barkod üretildi.")
    }
}
