package com.telmetix.app

import com.google.gson.JsonParser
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
}
