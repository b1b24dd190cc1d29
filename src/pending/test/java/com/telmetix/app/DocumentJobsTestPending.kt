// DocumentJobsTest method waiting here: it passed alone and in one full run of its class, then failed in the next
// (the read's message never showed after "Ürünleri oku"); move it back into DocumentJobsTest once it passes on its
// first run in full runs. It needs answerPicker(name, bytes) and waitInDetail of that class.
    // DO-18: a photo picked on the purchase form is sent to be read; the stand-in reads no rows, so the app says so.
    @Test
    fun purchasePhotoIsRead() {
        openModule("Alış faturaları")
        compose.onNodeWithTag("documents.new").performClick()
        waitForText("Tedarikçi")
        pick("Tedarikçi", "T0001 · Anadolu Gıda")
        waitInDetail("Fotoğraf seç", "document.form")
        compose.onNodeWithText("Fotoğraf seç").performClick()
        val photo = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        answerPicker("fatura.jpg", photo.toByteArray())
        compose.waitUntil(60_000) { runCatching { compose.onNodeWithText("Ürünleri oku").assertIsEnabled() }.isSuccess }
        waitInDetail("Ürünleri oku", "document.form")
        compose.onNodeWithText("Ürünleri oku").performClick()
        waitInDetail("Fotoğrafta ürün bulunamadı.", "document.form")
    }
