package com.telmetix.app

import androidx.compose.runtime.mutableStateOf
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Rules the document jobs rest on: the mixed-payment share amounts of a sales invoice (DO-9) and
// what a draft's advance button does (DO-7, DO-10, DO-15, DO-17).
class DocumentRulesTest {
    @Test
    fun mixedPaymentShareAcceptsPositiveAmountsWithTwoDecimals() {
        assertEquals(BigDecimal("12.50"), InvoicePaymentDraft(amountText = " 12,50 ").decimalAmount)
        assertEquals(BigDecimal("7"), InvoicePaymentDraft(amountText = "7").decimalAmount)
        assertNull(InvoicePaymentDraft(amountText = "0").decimalAmount)
        assertNull(InvoicePaymentDraft(amountText = "1.234").decimalAmount)
        assertNull(InvoicePaymentDraft(amountText = "-5").decimalAmount)
        assertNull(InvoicePaymentDraft(amountText = "12a").decimalAmount)
        assertNull(InvoicePaymentDraft(amountText = "100000000000000").decimalAmount)
    }

    @Test
    fun onlyCashCardAndTransferSharesAreImmediate() {
        assertTrue(InvoicePaymentDraft(paymentMethod = 3).immediate)
        assertFalse(InvoicePaymentDraft(paymentMethod = 4).immediate)
    }

    @Test
    fun purchaseInvoiceDraftGoesBackToEditingOthersAskToPost() {
        val confirm = mutableStateOf(false)
        var edited = 0
        documentDetailEditOrConfirm(DocumentKind.PurchaseInvoice, confirm) { edited++ }()
        assertEquals(1, edited)
        assertFalse(confirm.value)
        documentDetailEditOrConfirm(DocumentKind.Delivery, confirm) { edited++ }()
        assertEquals(1, edited)
        assertTrue(confirm.value)
    }

    // The common form checks (DO-2, DO-6, DO-9, DO-14, DO-17), in the order the form reports them.
    @Test
    fun documentFormChecksComeInOrder() {
        val line = DocumentLineState(productId = 501, quantity = "2")
        assertEquals("En az bir ürün ekleyin.", documentValidationMessage(DocumentKind.Order, emptyList(), null, 71, "2026-12-16", ""))
        assertNull(documentValidationMessage(DocumentKind.Order, emptyList(), 9, 71, "2026-12-16", ""))
        assertEquals("Belge deposunu seçin.", documentValidationMessage(DocumentKind.Delivery, listOf(line), null, null, "2026-12-16", ""))
        assertNull(documentValidationMessage(DocumentKind.Order, listOf(line), null, null, "2026-12-16", ""))
        assertEquals("Geçerli bir belge tarihi seçin.", documentValidationMessage(DocumentKind.SalesInvoice, listOf(line), null, 71, "16.12.2026", ""))
        assertEquals(
            "Birim fiyat pozitif olmalı; otomatik fiyat için alanı boş bırakın.",
            documentValidationMessage(DocumentKind.Order, listOf(line.copy(unitPrice = "-3")), null, 71, "2026-12-16", ""),
        )
        assertEquals("İndirim 0 ile 100 arasında olmalıdır.", documentValidationMessage(DocumentKind.Order, listOf(line.copy(discountRate = "150")), null, 71, "2026-12-16", ""))
        assertNull(documentValidationMessage(DocumentKind.Order, listOf(line.copy(unitPrice = "12,5")), null, 71, "2026-12-16", ""))
    }

    // The command body names the party and the date as each kind's endpoint reads them.
    @Test
    fun payloadUsesEachKindsPartyAndDateNames() {
        fun payload(kind: DocumentKind) = documentPayload(kind, 101, 71, 81, "2026-12-16", 1, "TRY", "1", "", "", "", listOf(DocumentLineState(productId = 501)), "", null, 1, true, null)
        assertEquals("2026-12-16", payload(DocumentKind.Order)["orderDate"])
        assertEquals(101L, payload(DocumentKind.Delivery)["customerId"])
        assertEquals(101L, payload(DocumentKind.PurchaseInvoice)["supplierId"])
        assertEquals(81L, payload(DocumentKind.SalesInvoice)["cashRegisterId"])
        assertNull(payload(DocumentKind.Order)["cashRegisterId"])
        // An order's typed price is its manual one (the device prices a kept order from it), a delivery's the plain one.
        assertTrue(((payload(DocumentKind.Order)["lines"] as List<*>).single() as Map<*, *>).containsKey("manualUnitPrice"))
        assertTrue(((payload(DocumentKind.Delivery)["lines"] as List<*>).single() as Map<*, *>).containsKey("unitPrice"))
        assertEquals(81L, payload(DocumentKind.Collection)["cashRegisterId"])
    }

    // DO-1 list filter: the status chips and the free-text search over number, party and total.
    @Test
    fun listFilterReadsStatusAndText() {
        val draft = com.google.gson.JsonParser.parseString("""{"orderNumber":"SIP-00001","customerName":"Yıldız Market","status":1}""").asJsonObject
        val cancelled = com.google.gson.JsonParser.parseString("""{"orderNumber":"SIP-00002","status":2,"isCancelled":true}""").asJsonObject
        assertTrue(documentListMatches(draft, DocumentKind.Order, DocumentFilter.Draft, "yildiz"))
        assertFalse(documentListMatches(draft, DocumentKind.Order, DocumentFilter.Processed, ""))
        assertTrue(documentListMatches(cancelled, DocumentKind.Order, DocumentFilter.Cancelled, "00002"))
        assertFalse(documentListMatches(cancelled, DocumentKind.Order, DocumentFilter.Processed, ""))
    }

    // DO-28 print paths: a document's print page takes only a known paper; the WhatsApp PDF is for invoices and
    // collections; the account statement needs its customer and a valid period.
    @Test
    fun printRoutesCheckPathPaperAndFilters() {
        assertEquals("Satış faturası", businessPrintRoute("/satis-faturalari/42/yazdir", mapOf("paper" to "a5"))?.title)
        assertNull(businessPrintRoute("/satis-faturalari/42/yazdir", mapOf("paper" to "a3")))
        assertNull(businessPrintRoute("/satis-faturalari/42/yazdir", mapOf("copies" to "2")))
        assertNull(businessPrintRoute("/satis-siparisleri/42/whatsapp-pdf", emptyMap()))
        assertEquals("Tahsilat makbuzu", businessPrintRoute("/tahsilatlar/7/whatsapp-pdf", emptyMap())?.title)
        assertNull(businessPrintRoute("/satis-faturalari/042/yazdir", emptyMap()))
        val statement = mapOf("customerId" to "5", "dateFrom" to "2026-12-01", "dateTo" to "2026-12-31")
        assertEquals("Cari hesap ekstresi", businessPrintRoute("/musteri-cari/yazdir", statement)?.title)
        assertNull(businessPrintRoute("/musteri-cari/yazdir", statement + ("dateTo" to "31.12.2026")))
        assertNull(businessPrintRoute("/musteri-cari/yazdir", statement + ("customerId" to "0")))
    }

    // DO-26, DO-27: a picked file is read up to its limit; one byte more is refused with the app's message.
    @Test
    fun pickedFileIsHeldToItsLimit() {
        assertEquals(4, ByteArray(4).inputStream().readBounded(4).size)
        val refused = runCatching { ByteArray(2 * 1024 * 1024 + 1).inputStream().readBounded(2 * 1024 * 1024) }.exceptionOrNull()
        assertEquals("Dosya en fazla 2 MB olabilir.", refused?.message)
    }

    // DO-13: each return line's quantity is a number within what is still returnable, and one line at least is returned.
    @Test
    fun returnQuantitiesStayWithinWhatIsReturnable() {
        val line = returnSourceLine(com.google.gson.JsonParser.parseString("""{"sourceLineId":5,"returnableQuantity":"3"}""").asJsonObject)
        assertEquals("Geçerli bir iade miktarı girin.", salesReturnValidation(listOf(line.copy(quantity = "x"))))
        assertEquals("Geçerli bir iade miktarı girin.", salesReturnValidation(listOf(line.copy(quantity = "-1"))))
        assertEquals("İade miktarı iade edilebilir miktarı aşamaz.", salesReturnValidation(listOf(line.copy(quantity = "3,5"))))
        assertEquals("En az bir satır için iade miktarı girin.", salesReturnValidation(listOf(line, line)))
        assertNull(salesReturnValidation(listOf(line.copy(quantity = "3"), line)))
    }

    // DO-4 paths: each source-document path takes exactly its own source key with a positive id, and names the
    // endpoint of what it makes (a delivery from an order, or an invoice from an order or a delivery).
    @Test
    fun sourceDocumentRoutesTakeOnlyTheirOwnKey() {
        assertEquals("api/v1/business/source-deliveries/orders/7", sourceInvoiceRoute("/satis-irsaliyeleri/olustur", mapOf("sourceOrderId" to "7"))?.path)
        assertEquals("api/v1/business/source-invoices/orders/7", sourceInvoiceRoute("/satis-faturalari/siparisten-olustur", mapOf("sourceOrderId" to "7"))?.path)
        assertEquals("api/v1/business/source-invoices/deliveries/8", sourceInvoiceRoute("/satis-faturalari/irsaliyeden-olustur", mapOf("sourceDeliveryId" to "8"))?.path)
        assertNull(sourceInvoiceRoute("/satis-faturalari/irsaliyeden-olustur", mapOf("sourceOrderId" to "7")))
        assertNull(sourceInvoiceRoute("/satis-faturalari/irsaliyeden-olustur", mapOf("sourceDeliveryId" to "0")))
        assertNull(sourceInvoiceRoute("/satis-irsaliyeleri/olustur", mapOf("sourceOrderId" to "7", "page" to "1")))
    }
}
