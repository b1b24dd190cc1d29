package com.telmetix.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onLast
import android.app.Activity
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import java.io.ByteArrayInputStream
import org.robolectric.Shadows.shadowOf
import com.telmetix.stubs.ShadowPrintManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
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
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun openProducts() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        waitForText("Ürünler")
        compose.onNodeWithText("Ürünler").performClick()
        waitForText("Maden Suyu 200 ml")
    }

    private fun list() = compose.onAllNodes(androidx.compose.ui.test.hasScrollToNodeAction()).onFirst()

    // Lazy lists compose only what shows: scrolls the screen's list until the text is there.
    private fun scrollTo(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { runCatching { list().performScrollToNode(hasText(text, substring = substring)) }.isSuccess }

    /** Clicks the button with the text once it is composed and enabled (a running load keeps it off). */
    private fun clickEnabled(text: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun openRecord(name: String) {
        scrollTo(name)
        compose.onNodeWithText(name).performClick()
        scrollTo("Ürün bilgileri")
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

    // CA-2: the field's barcode button stands beside it (no camera here); the typed barcode finds the product.
    @Test
    fun typedBarcodeFindsTheProductAndScannerNeedsTheCamera() {
        openProducts()
        compose.onNode(hasSetTextAction() and hasText("Kod, ad veya barkod ara")).performTextInput("8690000000011")
        compose.onNodeWithText("Maden Suyu 200 ml").assertExists()
        compose.onNodeWithText("Çay 500 g").assertDoesNotExist()
        compose.onNodeWithText("Barkod").assertExists()
    }

    // CA-3: a product's record shows its facts and barcode.
    @Test
    fun productRecordShowsItsBarcode() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        scrollTo("Barkod: 8690000000011")
    }

    // CA-4: a new product needs a price; saved, its record opens.
    @Test
    fun newProductNeedsAPriceThenOpensItsRecord() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        scrollTo("Ürün Ekle")
        compose.onNodeWithText("Ürün Ekle").performClick()
        waitForText("Ürün adı")
        compose.onNode(hasSetTextAction() and hasText("Ürün adı")).performTextInput("Kahve 250 g")
        list().performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        scrollTo("En az bir fiyat listesine fiyat girin.")
        list().performScrollToNode(hasText("Perakende fiyatı"))
        compose.onNode(hasSetTextAction() and hasText("Perakende fiyatı")).performTextInput("120,50")
        list().performScrollToNode(hasText("Kaydet"))
        compose.onNodeWithText("Kaydet").performClick()
        scrollTo("Ürün bilgileri")
        compose.onAllNodes(hasText("Kahve 250 g")).onFirst().assertExists()
    }

    // CA-5: a photo answered from the picker becomes the product's first and primary medium; removed, the gallery is empty again.
    @Test
    fun photoIsAddedToTheGalleryThenRemoved() {
        val picked = Uri.parse("content://com.telmetix.test.photo/raf.png")
        Robolectric.setupContentProvider(PickedPhoto::class.java, "com.telmetix.test.photo")
        openProducts()
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        openRecord("Maden Suyu 200 ml")
        scrollTo("Fotoğraf veya video eklenmemiş.", substring = true)
        scrollTo("Fotoğraf ekle")
        // The gallery's load keeps its buttons off until it ends; a click before that opens no picker.
        clickEnabled("Fotoğraf ekle")
        val shadow = shadowOf(compose.activity)
        compose.waitUntil(60_000) { shadow.peekNextStartedActivityForResult() != null }
        // The picker's answer comes between frames, as on a device.
        compose.runOnIdle { shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked)) }
        // No scrolling while the upload runs: a scroll that leaves the gallery's item disposes it and cancels the upload.
        galleryUntil("Varsayılan fotoğraf")
        compose.onNodeWithText("1 / 1").assertExists()
        galleryUntil("Medya kaldırılsın mı?", press = "Kaldır")
        clickEnabled("Kaldır")
        galleryUntil("Fotoğraf veya video eklenmemiş.")
    }

    // The record's reload after a gallery change can leave the gallery uncomposed (closing its dialog): it is scrolled
    // back to, and the button pressed again, until the text shows.
    private fun galleryUntil(text: String, press: String? = null) = compose.waitUntil(60_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() || runCatching {
            if (compose.onAllNodes(hasText("Fotoğraf ekle")).fetchSemanticsNodes().isEmpty()) list().performScrollToNode(hasText("Fotoğraf ekle"))
            else if (press != null) compose.onAllNodes(hasText(press) and hasClickAction() and isEnabled()).onLast().performSemanticsAction(SemanticsActions.OnClick)
            Unit
        }.let { false }
    }

    // CA-5: a picked file is taken only of the kind asked for (the app's message), under its own name.
    @Test
    fun pickedMediaMustBeOfTheKindAsked() {
        val picked = Uri.parse("content://com.telmetix.test.photo/raf.png")
        Robolectric.setupContentProvider(PickedPhoto::class.java, "com.telmetix.test.photo")
        val resolver = compose.activity.contentResolver
        val refused = org.junit.Assert.assertThrows(IllegalArgumentException::class.java) { galleryPart(resolver, picked, true) }
        org.junit.Assert.assertEquals("Geçerli bir medya dosyası seçin.", refused.message)
        val part = galleryPart(resolver, picked, false)
        org.junit.Assert.assertTrue(part.headers?.get("Content-Disposition").orEmpty().contains("name=\"productImages\"; filename=\"raf.png\""))
    }

    // CA-8: a product's label draft is made from the server's PDF, previewed by its pages and handed to the print service.
    @Test
    fun productLabelIsPreviewedAndPrinted() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        scrollTo("Etiketleri Hazırla")
        clickEnabled("Etiketleri Hazırla")
        waitForText("Ürün etiketi")
        clickEnabled("Taslak rapor")
        scrollTo("1 sayfa")
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Etiket baskı önizlemesi")).assertExists()
        val printed = ShadowPrintManager.jobs.size
        scrollTo("Yazdır")
        clickEnabled("Yazdır")
        compose.waitUntil(60_000) { ShadowPrintManager.jobs.drop(printed).any { it.attributes?.mediaSize?.id == "product-label" } }
    }

    // CA-6: a product without a barcode gets one generated on its record.
    @Test
    fun barcodeIsGeneratedForOneProduct() {
        openProducts()
        openRecord("Çay 500 g")
        scrollTo("Barkod üret")
        compose.onNodeWithText("Barkod üret").performClick()
        scrollTo("Barkod üretildi: 8690000005024", substring = true)
    }

    // CA-7: batch generation gives the chosen products without a barcode their barcodes.
    @Test
    fun barcodesAreGeneratedForChosenProducts() {
        openProducts()
        compose.onNodeWithText("Barkod oluştur").performClick()
        waitForText("Toplu Barkod Üret")
        compose.onNode(hasSetTextAction() and hasText("Ürün adı veya barkod")).performTextInput("Şeker")
        compose.onNode(hasText("Ara") and hasClickAction()).performClick()
        scrollTo("Şeker 1 kg")
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNodeWithText("Üret").performClick()
        scrollTo("ürüne barkod üretildi.", substring = true)
    }

    // CA-8: labels for chosen products say which of them have no barcode and will not print.
    @Test
    fun batchLabelsWarnOfProductsWithoutBarcode() {
        openProducts()
        compose.onNodeWithText("Toplu etiket").performClick()
        waitForText("Toplu Ürün Barkodu")
        scrollTo("Un 5 kg")
        // The list holds the products in their order; the fourth row is "Un 5 kg", which has no barcode.
        compose.onAllNodes(isToggleable())[3].performClick()
        compose.onNodeWithText("Bas (1)").performClick()
        waitForText("1 ürün seçildi")
        compose.onNodeWithText("1 üründe barkod yok. Bu ürünler baskıya alınmaz.").assertExists()
    }

    // CA-14: a sales invoice line creates a missing product; a VAT rate past 100 is refused, then the product is on the line.
    @Test
    fun quickProductIsCreatedFromAnInvoiceLine() {
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("login.submit")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("login.email")).performTextInput("yonetici@ornek.test")
        compose.onNode(hasTestTag("login.password")).performTextInput("Kobi.2024!")
        compose.onNode(hasTestTag("login.submit")).performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Satış faturaları"))
        compose.onNodeWithText("Satış faturaları").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("documents.new")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag("documents.new")).performClick()
        waitForText("Müşteri")
        compose.onNode(hasTestTag("document.form")).performScrollToNode(hasText("Ürün ekle"))
        compose.onNodeWithText("Ürün ekle").performClick()
        compose.onNodeWithText("Yeni ürün").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Ürün adı")).performScrollTo().performTextInput("Kahve Çekirdeği 1 kg")
        compose.onNode(hasSetTextAction() and hasText("KDV oranı")).performScrollTo().performTextReplacement("120")
        compose.onNodeWithText("Ürünü kaydet").performScrollTo().performClick()
        waitForText("KDV oranını kontrol edin.")
        compose.onNode(hasSetTextAction() and hasText("KDV oranı")).performTextReplacement("10")
        compose.onNodeWithText("Ürünü kaydet").performScrollTo().performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Ürünü kaydet")).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(hasText("Kahve Çekirdeği 1 kg", substring = true)).onFirst().assertExists()
    }
}

/** The system picker's answer in a run here: a photo of the test's own (its bytes are registered with the resolver). */
class PickedPhoto : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("raf.png", 8L)) }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
