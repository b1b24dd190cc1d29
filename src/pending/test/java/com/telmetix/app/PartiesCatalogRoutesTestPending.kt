// A test of PartiesCatalogRoutesTest that fails on its branch too. Found by a probe: the source warehouse's
// menu does open with "Merkez Depo" and "Araç 1", but only after compose.waitForIdle() (pick should wait for the
// choice), and the product is not a picker named "Ürün" but the search field "Ürün kodu, adı veya barkodu ara".
// It is not compiled; it belongs in PartiesCatalogRoutesTest (with its pick helper).
    // ST-4 and ST-5: a transfer between warehouses is listed with its number.
    @Test
    fun transferIsCreatedAndListed() {
        openModule("Stok transferleri")
        waitForText("Yeni transfer")
        compose.onNodeWithText("Yeni transfer").performClick()
        waitForText("Stok Transferi")
        pick("Transfer tipi", "Depolar arası transfer")
        pick("Kaynak depo", "Merkez Depo")
        pick("Hedef depo", "Araç 1")
        pick("Ürün", "Maden Suyu 200 ml")
        field("Miktar").performTextInput("5")
        compose.onNodeWithText("Kesinleştir").performClick()
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("TRF-", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

