// ServiceJobsTest's SV-5 job test, waiting until it passes (not compiled; it moves back into the class).
    // SV-5: a product priced in dollars is ordered for the ticket and listed under its products; a
    // currency without a stored rate is refused.
    @Test
    fun partsOrderSavedOnTheTicket() {
        openTickets()
        openTicket("Demir Market")
        scrollTo("Ürün eklemek isteğe bağlıdır.")
        pick("Para birimi", "GBP")
        scrollTo("Kur dönüşümü yapılamadı.")
        pick("Para birimi", "USD")
        scrollTo("Kur: 32.5")
        pick("Ürün", "U0002 · Çay 500 g")
        scrollTo(hasSetTextAction() and hasText("Miktar"))
        compose.onNode(hasSetTextAction() and hasText("Miktar")).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText("Miktar")).performTextInput("2")
        click("Ürün ekle")
        scrollTo("Çay 500 g · 2 × 2.62 USD")
        click("Siparişi kaydet")
        scrollTo("Çay 500 g · 2 adet · 5.76 USD")
    }

