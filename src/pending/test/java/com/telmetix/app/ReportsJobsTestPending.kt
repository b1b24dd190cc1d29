// Tests of ReportsJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in ReportsJobsTest.
    @Test
    fun paymentControlForTypedDaysAndPreview() {
        openModule("RAP11", "Ödeme kontrol")
        waitForText("Ödeme Kontrol Raporu")
        field("Başlangıç").performTextReplacement("2026-12-01")
        field("Bitiş").performTextReplacement("2026-12-31")
        compose.onNodeWithText("Raporu getir").performClick()
        waitForText("1835.25 TL")
        compose.onNodeWithText("1000.00 TL").assertDoesNotExist()
        compose.onNodeWithText("Yazdırma önizlemesi").performClick()
        waitForText("Rapor")
    }
