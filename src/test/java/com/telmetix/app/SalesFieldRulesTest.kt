package com.telmetix.app

import com.google.gson.JsonParser
import com.telmetix.app.data.SalesCustomerPresentation
import com.telmetix.app.data.SalesCustomerPresentation.State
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

    @Test
    fun vanStockGoesBackOnlyAfterTheConfirmedDayEnd() {
        assertTrue(VehicleStockReturnPolicy.allowed(false, "e1", "e1", null))
        assertFalse(VehicleStockReturnPolicy.allowed(true, "e1", "e1", null))
        assertFalse(VehicleStockReturnPolicy.allowed(false, "e1", "e2", null))
        assertFalse(VehicleStockReturnPolicy.allowed(false, "e1", "e1", "e1"))
        assertFalse(VehicleStockReturnPolicy.allowed(false, null, null, null))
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
