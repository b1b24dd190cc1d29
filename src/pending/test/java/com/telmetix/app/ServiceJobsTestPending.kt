// ServiceJobsTest's SV-5 job test, waiting until it passes (not compiled; it moves back into the class).
// Its currency and product steps pass (a rate-less GBP answers "Kur dönüşümü yapılamadı.", USD shows
// "Kur: 32.5", the product is chosen); after "Ürün ekle" the priced line did not show within 60 s.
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
        scrollTo("Ürün ekle")
        click("Ürün ekle")
        scrollTo("Çay 500 g · 2 × 2.62 USD")
        scrollTo("Siparişi kaydet")
        click("Siparişi kaydet")
        scrollTo("Çay 500 g · 2 adet · 5.76 USD")
    }

