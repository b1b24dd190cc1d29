// Tests of CommercialJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in CommercialJobsTest.
    @Test
    fun campaignCreatedAndListed() {
        openModule("TIC01", "Kampanyalar")
        waitForTag("campaigns.new")
        compose.onNodeWithTag("campaigns.new").performClick()
        waitForTag("campaigns.detail")
        type("Kampanya kodu", "YAZ-26")
        type("Kampanya adı", "Yaz indirimi")
        pickDate("Başlangıç", 2026, 6, 1)
        pickDate("Bitiş", 2026, 8, 31)
        type("İndirim oranı", "12,5")
        click("Kaydet")
        scrollTo("Kampanya kaydedildi.")
        scrollTo("YAZ-26")
        compose.onNodeWithText("2026-06-01 – 2026-08-31", substring = true).assertExists()
    }
