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
}
