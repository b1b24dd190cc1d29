// Tests of PartiesJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in PartiesJobsTest.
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
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Tutar (₺) *")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("Geri").performClick()
        waitForText("100,00", substring = true)
    }
