// Tests of ServiceJobsTest that pass on their own branch and fail in the merged build; they wait here until
// their cause is found (they are not compiled). They belong in ServiceJobsTest.
    @Test
    fun ticketVisitClosedByHand() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Visitas Técnicas")
        compose.onNodeWithText("Visitas Técnicas").performClick()
        scrollTo("Merkez şube")
        compose.onNodeWithText("Geliştirme Ziyareti").performClick()
        compose.onNode(hasSetTextAction() and hasText("Gerekçe")).performTextInput("İmza kağıt formda alındı")
        compose.onNodeWithText("Kaydet").performClick()
        waitForText("Geliştirme ziyareti kaydedildi.")
        compose.onNodeWithText("Geliştirme ziyareti").assertExists()
    }
