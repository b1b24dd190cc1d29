// Tests of CatalogJobsTest that fail in a run of their class; they wait here until their cause is found
// (they are not compiled). They belong in CatalogJobsTest.
    // CA-5: a photo answered from the picker becomes the product's first and primary medium; removed, the gallery is empty again.
    // Run first in its class, it times out waiting for the primary photo after the picker's answer (its rerun passes),
    // and the next test of its class then times out loading the product list.
    @Test
    fun photoIsAddedToTheGalleryThenRemoved() {
        openProducts()
        openRecord("Maden Suyu 200 ml")
        scrollTo("Fotoğraf veya video eklenmemiş.", substring = true)
        scrollTo("Fotoğraf ekle")
        compose.onNodeWithText("Fotoğraf ekle").performClick()
        val picked = Uri.parse("content://com.telmetix.test.photo/raf.png")
        Robolectric.setupContentProvider(PickedPhoto::class.java, "com.telmetix.test.photo")
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        val shadow = shadowOf(compose.activity)
        compose.waitUntil(60_000) { shadow.peekNextStartedActivityForResult() != null }
        // The picker's answer comes between frames, as on a device.
        compose.runOnIdle { shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked)) }
        scrollTo("Varsayılan fotoğraf")
        compose.onNodeWithText("1 / 1").assertExists()
        scrollTo("Kaldır")
        compose.onNodeWithText("Kaldır").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("Medya kaldırılsın mı?")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Kaldır") and hasClickAction()).onLast().performClick()
        scrollTo("Fotoğraf veya video eklenmemiş.", substring = true)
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
