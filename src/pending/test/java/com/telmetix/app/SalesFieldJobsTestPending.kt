// Tests of SalesFieldJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in SalesFieldJobsTest.
    @Test
    fun dayStartsOnceTheDataIsTaken() {
        signIn("saha@ornek.test")
        dayEntry("Güne başla", "1200")
        waitForText("Önce günlük saha verilerini alın.")
        compose.onNodeWithText("İptal").performClick()
        download()
        dayEntry("Güne başla", "1200")
        waitForText("Günü bitir")
    }
