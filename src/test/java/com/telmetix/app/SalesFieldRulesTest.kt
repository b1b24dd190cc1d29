package com.telmetix.app

import com.google.gson.JsonParser
import com.telmetix.app.data.SalesCustomerPresentation
import com.telmetix.app.data.SalesCustomerPresentation.State
import com.telmetix.app.data.OfflineVisitWorkflow
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.VehicleStockReturnPolicy
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Rules the field visit jobs rest on: quantities typed on the sale, return and count pages,
// line totals, which queued commands still count, and when van stock may go back.
class SalesFieldRulesTest {
    @Test
    fun typedQuantitiesParseWithTheProductsPrecision() {
        assertEquals(BigDecimal.ZERO, SalesVisitPresentation.number("  ", 2))
        assertEquals(BigDecimal("1.5"), SalesVisitPresentation.number("1,5", 2))
        assertEquals(BigDecimal("2.50"), SalesVisitPresentation.number("2.50", 1))
        assertNull(SalesVisitPresentation.number("1.234", 2))
        assertNull(SalesVisitPresentation.number("-1", 2))
        assertNull(SalesVisitPresentation.number("1000000000", 0))
    }

    @Test
    fun lineTotalRoundsNetBeforeTax() {
        assertEquals(BigDecimal("4.73"), SalesVisitPresentation.total(BigDecimal(3), BigDecimal("1.335"), BigDecimal(18)))
        // A half kuruş of tax rounds up: 12.50 at 1 % is 12.63.
        assertEquals(BigDecimal("12.63"), SalesVisitPresentation.total(BigDecimal.ONE, BigDecimal("12.50"), BigDecimal.ONE))
    }

    @Test
    fun onlyActiveCommandsMissingFromTheSnapshotArePending() {
        val data = JsonParser.parseString("""{"includedVisitOperations":["OP-1"]}""").asJsonObject
        val commands = listOf(
            """{"kind":"sale","body":{"operationId":"op-1"}}""",
            """{"kind":"sale","body":{"operationId":"op-2"}}""",
            """{"kind":"collection","superseded":true,"body":{"operationId":"op-3"}}""",
            """{"kind":"survey","body":{"operationId":"op-4"}}""",
        ).map { JsonParser.parseString(it).asJsonObject }
        assertEquals(listOf(commands[1]), SalesVisitPresentation.pending(data, commands))
    }

    // The cash panel: what the visits keep in cash for the rep's register joins the cash to hand over;
    // a card collection and another register's move none.
    @Test
    fun cashKeptOnThePhoneJoinsTheCashToHandOver() {
        val data = JsonParser.parseString("""{"account":{"cashRegisterId":81}}""").asJsonObject
        val original = JsonParser.parseString("""{"balance":"1250","transactions":[{"id":1,"credit":"1250"}]}""").asJsonObject
        val commands = listOf(
            """{"kind":"collection","body":{"operationId":"op-1","cashRegisterId":81,"paymentMethod":1,"amountTry":"250"}}""",
            """{"kind":"collection","body":{"operationId":"op-2","cashRegisterId":81,"paymentMethod":2,"amountTry":"90"}}""",
            """{"kind":"collection","body":{"operationId":"op-3","cashRegisterId":82,"paymentMethod":1,"amountTry":"40"}}""",
        ).map { JsonParser.parseString(it).asJsonObject }
        val cash = SalesVisitPresentation.cashView(original, data, commands)
        assertEquals(0, BigDecimal("1500").compareTo(cash["balance"].asBigDecimal))
        val rows = cash.getAsJsonArray("transactions").map { it.asJsonObject }
        assertEquals(listOf("1", "1500"), rows.map { it["runningBalance"]?.asString ?: it["id"].asString })
    }

    @Test
    fun vanStockGoesBackOnlyAfterTheConfirmedDayEnd() {
        assertTrue(VehicleStockReturnPolicy.allowed(false, "e1", "e1", null))
        assertFalse(VehicleStockReturnPolicy.allowed(true, "e1", "e1", null))
        assertFalse(VehicleStockReturnPolicy.allowed(false, "e1", "e2", null))
        assertFalse(VehicleStockReturnPolicy.allowed(false, "e1", "e1", "e1"))
        assertFalse(VehicleStockReturnPolicy.allowed(false, null, null, null))
    }
    // SF-7: a line's returnable quantity less what queued returns already take back; a cash refund is
    // bounded by the cash on hand, the customer's credit and what is left of the return.
    @Test
    fun returnsAndRefundsStayWithinWhatIsLeft() {
        fun json(text: String) = JsonParser.parseString(text).asJsonObject
        val source = json("""{"id":9}""")
        val line = json("""{"id":91,"returnableQuantity":"5"}""")
        val queued = listOf(json("""{"kind":"return","body":{"operationId":"r1","sourceInvoiceId":9,"lines":[{"sourceInvoiceLineId":91,"quantity":"2"}]}}"""))
        assertEquals(BigDecimal(3), SalesVisitPresentation.returnable(source, line, JsonParser.parseString("{}").asJsonObject, queued))
        assertEquals(BigDecimal.ZERO, SalesVisitPresentation.returnable(source, json("""{"id":91,"returnableQuantity":"1"}"""), json("{}"), queued))
        val customer = json("""{"customerId":1}""")
        val row = json("""{"id":4,"refund":{"remainingReturnTry":"300"}}""")
        val data = json("""{"customerFinance":[{"customerId":1,"balanceTry":"-200"}]}""")
        val refunds = listOf(json("""{"kind":"refund","body":{"operationId":"f1","returnId":4,"amountTry":"50","customerId":1}}"""))
        assertEquals(0, SalesVisitPresentation.refundMaximum(row, customer, data, emptyList(), BigDecimal(100)).compareTo(BigDecimal(100)))
        assertEquals(0, SalesVisitPresentation.refundMaximum(row, customer, data, refunds, BigDecimal(1000)).compareTo(BigDecimal(150)))
        assertEquals(0, SalesVisitPresentation.refundMaximum(row, customer, json("""{"customerFinance":[{"customerId":1,"balanceTry":"-900"}]}"""), refunds, BigDecimal(1000)).compareTo(BigDecimal(250)))
    }

    // SV-11: what the offline visit keeps on the device: a work note of 1 to 2000 characters, then a drawn
    // signature with enough ink, and a reason that is one of the defined ones (a reschedule in the future).
    @Test
    fun offlineVisitChecksItsWorkSignatureAndReason() {
        fun refused(block: () -> Unit) = runCatching(block).exceptionOrNull()?.message
        val draft = JsonParser.parseString("""{"permit":"p","operationId":"o","originScope":{},"arrival":{},"startStatusOperationId":"s","departureOperationId":"d"}""").asJsonObject
        assertEquals("Yapılan işi yazın; en fazla 2000 karakter.", refused { OfflineVisitWorkflow.work(draft, "  ") })
        val dot = JsonParser.parseString("""[[{"x":0.1,"y":0.1},{"x":0.11,"y":0.1}]]""").asJsonArray
        assertEquals("Yapılan iş, müşteri adı ve imza gerekli.", refused { OfflineVisitWorkflow.signature(draft, "Deniz", dot) })
        OfflineVisitWorkflow.work(draft, "Kafa temizlendi")
        assertEquals("Geçerli bir imza çizin.", refused { OfflineVisitWorkflow.signature(draft, "Deniz", dot) })
        OfflineVisitWorkflow.signature(draft, "Deniz", JsonParser.parseString("""[[{"x":0.1,"y":0.5},{"x":0.9,"y":0.5}]]""").asJsonArray)
        assertTrue(draft.has("signedAtUtc"))
        assertEquals("Tanımlı bir neden seçin.", refused { OfflineVisitWorkflow.endWithReason(draft, "cancel", "Başka", null, listOf("Müşteri yok")) })
        assertEquals("Yeni ziyaret zamanı gelecekte olmalı.", refused { OfflineVisitWorkflow.endWithReason(draft, "reschedule", "Parça", "2020-01-01T10:00:00Z", listOf("Parça")) })
        OfflineVisitWorkflow.endWithReason(draft, "cancel", "Müşteri yok", null, listOf("Müşteri yok"))
        assertEquals(1, draft.getAsJsonObject("command").get("outcome").asInt)
    }

    // SF-9: survey answers are checked by question type; a required question or a required survey
    // refuses to go out unanswered.
    @Test
    fun surveyAnswersAreCheckedByQuestionType() {
        val survey = JsonParser.parseString("""{"target":{"required":true},"questions":[
            {"key":"n","text":"Raf","type":2},{"key":"c","text":"Renk","type":4,"choices":["Mavi"]},{"key":"t","text":"Not","type":1}]}""").asJsonObject
        fun refused(texts: Map<String, String>) = runCatching { com.telmetix.app.data.SalesSurveyAnswers.build(survey, texts, emptyMap()) }.exceptionOrNull()?.message
        assertEquals("Raf: geçerli sayı girin.", refused(mapOf("n" to "çok")))
        assertEquals("Geçerli seçenek seçin.", refused(mapOf("c" to "Kırmızı")))
        assertEquals("Yanıt en fazla 2000 karakter olabilir.", refused(mapOf("t" to "x".repeat(2001))))
        assertEquals("Zorunlu ankette en az bir soruyu yanıtlayın.", refused(emptyMap()))
        assertEquals("""[{"key":"n","number":3.5}]""", com.telmetix.app.data.SalesSurveyAnswers.build(survey, mapOf("n" to "3,5"), emptyMap()).toString())
        val required = JsonParser.parseString("""{"questions":[{"key":"n","text":"Raf","type":2,"required":true}]}""").asJsonObject
        assertEquals("Raf: yanıt zorunludur.", runCatching { com.telmetix.app.data.SalesSurveyAnswers.build(required, emptyMap(), emptyMap()) }.exceptionOrNull()?.message)
    }

    // A route customer's visit: a queued finish or cancel, or a departure on the server, closes it;
    // the newest open local start is the active visit, and an open visit today outranks a finished one.
    @Test
    fun visitsCloseByFinishCancelOrDeparture() {
        fun json(text: String) = JsonParser.parseString(text).asJsonObject
        val today = "2026-12-17"
        val history = json("""{"history":[{"startOperationId":"h1","routeCustomerId":7,"arrivedAtUtc":"${today}T07:00:00Z","departedAtUtc":"${today}T07:30:00Z"},
            {"startOperationId":"h2","routeCustomerId":8,"arrivedAtUtc":"${today}T08:00:00Z","departedAtUtc":null}]}""")
        val start = json("""{"kind":"start","body":{"operationId":"s1","routeCustomerId":7,"atUtc":"${today}T09:00:00Z"}}""")
        val finish = json("""{"kind":"finish","body":{"operationId":"f1","visitStartOperationId":"s1","routeCustomerId":7,"atUtc":"${today}T09:20:00Z"}}""")
        assertEquals("s1", SalesFieldStore.activeVisit(history, listOf(start))?.get("startOperationId")?.asString)
        assertEquals("h2", SalesFieldStore.activeVisit(history, listOf(start, finish))?.get("startOperationId")?.asString)
        val cancel = json("""{"kind":"cancel","body":{"operationId":"c1","visitStartOperationId":"h2","routeCustomerId":8}}""")
        assertNull(SalesFieldStore.activeVisit(history, listOf(start, finish, cancel)))
        val rows = history.getAsJsonArray("history").map { it.asJsonObject }
        assertEquals(State.InProgress, SalesCustomerPresentation.state(7, today, rows, listOf(start)))
        assertEquals(State.Visited, SalesCustomerPresentation.state(7, today, rows, listOf(start, finish)))
        assertEquals(State.InProgress, SalesCustomerPresentation.state(8, today, rows, emptyList()))
        assertEquals(State.NotVisited, SalesCustomerPresentation.state(9, today, rows, emptyList()))
    }

    // SF-14: the vehicle paths ManagementScreen opens: the list, a new one, a record (an id without
    // a leading zero), its edit and its kilometre reset.
    @Test
    fun vehiclePathsNameAPositiveId() {
        listOf("/araclar", "/araclar/olustur", "/araclar/12", "/araclar/12/duzenle", "/araclar/12/km-sifirla").forEach { assertTrue(it, vehicleRoute.matches(it)) }
        listOf("/araclar/0", "/araclar/07", "/araclar/12/sil", "/araclar/olustur/duzenle").forEach { assertFalse(it, vehicleRoute.matches(it)) }
    }
}
