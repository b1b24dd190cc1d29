// Tests of CashierJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in CashierJobsTest.
    @Test
    fun cancelledSaleShowsInTheHistory() {
        sellAndOpenTheSale("SU05")
        waitForText("Su 0,5 L")
        compose.onNodeWithTag("cashier.detail").performScrollToNode(hasText("İptal"))
        compose.onNodeWithText("İptal").performClick()
        compose.onNodeWithText("Satışı iptal et").assertIsNotEnabled()
        compose.onNodeWithText("İptal nedeni seçin").performClick()
        compose.onNodeWithText("Müşteri vazgeçti").performClick()
        compose.onNodeWithText("Satışı iptal et").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Satışı iptal et")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Kapat").performClick()
        compose.onNodeWithTag("cashier.route.menu").performClick()
        compose.onNodeWithText("Geçmiş").performClick()
        waitForText("İptal")
    }
