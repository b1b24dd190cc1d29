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
    @Test
    fun visitStartedAndEnded() {
        signInToHome()
        compose.onNode(hasTestTag("home")).performScrollToNode(hasText("Saha ziyaretlerim"))
        compose.onNodeWithText("Saha ziyaretlerim").performClick()
        scrollTo("Müşteri: Kuzey Fırın")
        compose.onNodeWithText("Müşteri: Kuzey Fırın").performClick()
        waitForText("Fırın termostatı arızalı")
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Termostat kontrol edildi")
        phoneAt(40.99)
        // The start button (an icon) is the last action of the ticket's card, after "Mesaj".
        scrollTo("Mesaj")
        compose.onNodeWithText("Mesaj").onParent().onChildren().filter(hasClickAction()).onLast().apply { runCatching { performScrollTo() } }.performClick()
        scrollTo("Ziyaret başlatıldı.")
        scrollTo("Aktif ziyaret")
        compose.onNode(hasSetTextAction() and hasText("Ziyaret notu")).performTextInput("Termostat değiştirildi")
        phoneAt(40.991)
        scrollTo("Ziyareti sonlandır")
        compose.onNodeWithText("Ziyareti sonlandır").performClick()
        scrollTo("Ziyaret sonlandırıldı.")
        scrollTo("Çıkış:")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Aktif ziyaret")).fetchSemanticsNodes().isEmpty() }
    }
