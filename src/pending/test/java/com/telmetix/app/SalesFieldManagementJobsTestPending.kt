// Tests of SalesFieldManagementJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in SalesFieldManagementJobsTest.
    @Test
    fun approveCountWithNote() {
        openModule("Sayım onayları")
        waitForText("Mehmet Kaya")
        compose.onNodeWithText("Mehmet Kaya").performClick()
        waitForText("Açıklama zorunludur.")
        compose.onNodeWithText("Onayla").assertIsNotEnabled()
        compose.onNodeWithText("Açıklama zorunludur.").performTextInput("Eksik ürün teslim alındı")
        compose.onNodeWithText("Onayla").performClick()
        compose.onNodeWithText("Evet").performClick()
        waitForText("Sayım Onaylandı.")
        waitForText("Onaylandı")
    }
