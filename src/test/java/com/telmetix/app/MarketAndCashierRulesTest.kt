package com.telmetix.app

import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.CashierOption
import com.telmetix.app.data.CashierQuote
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MarketAndCashierRulesTest {
    private fun order(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    // MK-2: which workflow steps an order offers follows its payment, fulfilment and delivery.
    @Test
    fun marketOrderOffersTheStepsItsStateAllows() {
        val paidPending = order("""{"status":"Paid","fulfillmentStatus":"Pending","integrationStatus":"Completed","sourceSalesInvoiceId":5}""")
        assertEquals(emptyList<String>(), marketAvailableActions(paidPending, canManage = false))
        assertEquals(listOf("prepare"), marketAvailableActions(paidPending, canManage = true))
        val preparing = """{"status":"Paid","fulfillmentStatus":"Preparing","sourceSalesInvoiceId":5,"storePickup":%s}"""
        assertEquals(listOf("ship"), marketAvailableActions(order(preparing.format("false")), true))
        assertEquals(listOf("deliver"), marketAvailableActions(order(preparing.format("true")), true))
        val iyzico = order("""{"status":"Paid","fulfillmentStatus":"Shipped","paymentProvider":"Iyzico","sourceSalesInvoiceId":5}""")
        assertEquals(listOf("deliver"), marketAvailableActions(iyzico, true))
        val unpaidReturn = order("""{"status":"PaymentFailed","returnRequest":{"status":"Requested"}}""")
        assertEquals(listOf("reject-return"), marketAvailableActions(unpaidReturn, true))
        val failedErp = order("""{"status":"Paid","fulfillmentStatus":"Delivered","integrationStatus":"Failed"}""")
        assertEquals(listOf("retry-integration"), marketAvailableActions(failedErp, true))
    }

    // MK-3: with Geliver on, an order ships only with a ready label bought outside test mode; a failed purchase can be retried.
    @Test
    fun geliverOrderShipsOnlyWithAReadyLiveLabel() {
        fun preparing(shipment: String) =
            order("""{"status":"Paid","fulfillmentStatus":"Preparing","sourceSalesInvoiceId":5,"geliverEnabled":true$shipment}""")
        assertEquals(listOf("refresh-geliver"), marketAvailableActions(preparing(""), true))
        assertEquals(listOf("ship", "refresh-geliver"), marketAvailableActions(preparing(""","geliverShipment":{"state":"LabelReady","testMode":false}"""), true))
        assertEquals(listOf("refresh-geliver"), marketAvailableActions(preparing(""","geliverShipment":{"state":"LabelReady"}"""), true))
        val cancelled = ""","geliverShipment":{"state":"LabelReady","testMode":false,"remoteStatus":"CANCELLED"}"""
        assertEquals(listOf("refresh-geliver"), marketAvailableActions(preparing(cancelled), true))
        val failed = ""","geliverShipment":{"state":"PurchaseFailed"}"""
        assertEquals(listOf("refresh-geliver", "retry-geliver-label"), marketAvailableActions(preparing(failed), true))
    }

    // MK-2: order dates show in local time; a sentinel date says there is none, unreadable text stays, blank is a dash.
    @Test
    fun marketDatesReadSentinelsAndBadText() {
        assertEquals("Tarih bilgisi yok", marketDate("0001-01-01T00:00:00+00:00"))
        assertEquals("dün", marketDate("dün"))
        assertEquals("—", marketDate(""))
        assertTrue(marketDate("2026-03-04T10:15:00+03:00").matches(Regex("""\d{2}\.\d{2}\.2026 \d{2}:\d{2}""")))
    }

    // MK-1: the list filters match status (a cancelled payment counts as cancelled), delivery and search text.
    @Test
    fun marketOrderFiltersMatchStatusDeliveryAndSearch() {
        val row = order("""{"orderNumber":"B2C-7","customerName":"Deniz Kaya","status":"PaymentCancelled","storePickup":true}""")
        assertTrue(marketMatchesFilters(row, " kaya ", "Cancelled", "", "pickup", ""))
        assertEquals(false, marketMatchesFilters(row, "", "", "", "cargo", ""))
        assertEquals(false, marketMatchesFilters(row, "B2C-8", "", "", "", ""))
    }

    // CR-2: changing a row's quantity drops the old quote; zero takes the row out of the basket.
    @Test
    fun basketQuantityChangeDropsTheQuoteAndZeroRemovesTheRow() {
        val tea = CashierOption(1, "Çay", "C1", null)
        val sugar = CashierOption(2, "Şeker", "S1", null)
        val rows = mutableStateOf(listOf(CashierRow(tea, 2), CashierRow(sugar)))
        val quote = mutableStateOf<CashierQuote?>(CashierQuote(BigDecimal.TEN, emptyList()))
        changeQuantity(rows, quote, 1, 5)
        assertEquals(listOf(5, 1), rows.value.map { it.quantity })
        assertNull(quote.value)
        changeQuantity(rows, quote, 2, 0)
        assertEquals(listOf(tea), rows.value.map { it.product })
        assertEquals("Çay · C1", getProductLabel(tea))
    }

    // CR-6: the stored queue of unsent sales reads both its list form and an older single sale.
    @Test
    fun pendingSaleQueueReadsListAndSingleForms() {
        val gson = Gson()
        val one = """{"key":"k1","basket":{},"queuedOffline":true}"""
        assertEquals(listOf("k1"), CashierPending.decodeQueue(one, gson).map { it.key })
        assertEquals(listOf("k1", "k2"), CashierPending.decodeQueue("[$one,${one.replace("k1", "k2")}]", gson).map { it.key })
    }
}
