/*
 * Checks the offline cash projection and the cash amount rules without any screen. Each projection
 * test builds a cached view and a server packet as JSON, runs projectBusinessCash or
 * ExistingBusinessTransport.enqueue, and then reads the results back from the view, which the call
 * changes in place. parseCashAmount is checked on its own.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telmetix.app.data.BusinessJournal
import com.telmetix.app.data.ExistingBusinessTransport
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.projectBusinessCash
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CashRulesTest {
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /**
     * Builds a view with two TRY registers, 1 and 2, and no closings. The dashboard starts without
     * a registers array, so balances only works after projectBusinessCash has filled it in.
     */
    private fun view(transactions: String = "[]") = json(
        """{"entries":{"cash-dashboard":{"data":{"transactions":$transactions,"closings":[]}},
           "cash-registers":{"data":[{"id":1,"name":"Merkez","currencyCode":"TRY"},{"id":2,"name":"Şube","currencyCode":"TRY"}]}}}""",
    )

    private fun dashboard(view: JsonObject) = view.getAsJsonObject("entries").getAsJsonObject("cash-dashboard").getAsJsonObject("data")

    /**
     * Reads register balances in dashboard order as whole numbers, so any fraction is dropped.
     */
    private fun balances(view: JsonObject) = dashboard(view).getAsJsonArray("registers").map { it.asJsonObject.get("balance").asBigDecimal.toInt() }

    // CS-4 and CS-7 offline: unsent money in raises the balance; a day end leaves the retained cash and hands the rest on.
    @Test
    fun unsentEntryAndClosingMoveTheBalances() {
        val view = view()
        // The packet's balances, 500 and 0, are the starting point. Operation "sent" is listed as
        // already included, so its 999 must not be counted again.
        val packet = json("""{"entries":{"cash-registers":{"data":[{"id":1,"balance":500},{"id":2,"balance":0}]}},"includedOperations":["sent"]}""")
        val commands = listOf(
            json("""{"operationId":"a","kind":"cash-registers.entry","localId":-1,"resourceId":1,"createdAtUtc":"2026-12-16T09:00:00Z","body":{"amount":100,"isIncoming":true}}"""),
            json("""{"operationId":"b","kind":"cash-closings.create","localId":-2,"body":{"cashRegisterId":1,"targetCashRegisterId":2,"countedBalanceTry":580,"retainedBalanceTry":100,"date":"2026-12-16"}}"""),
            json("""{"operationId":"sent","kind":"cash-registers.entry","localId":-3,"resourceId":1,"body":{"amount":999,"isIncoming":true}}"""),
        )
        projectBusinessCash(view, packet, commands)
        // Trace: register 1 goes from 500 to 600 after the entry, then keeps the retained 100.
        // Register 2 receives counted 580 minus retained 100, which is 480.
        assertEquals(listOf(100, 480), balances(view))
        val closing = dashboard(view).getAsJsonArray("closings")[0].asJsonObject
        // The system balance is register 1's 600 before the closing; the difference is counted 580
        // minus 600, which is -20.
        assertEquals(BigDecimal(600), closing.get("systemBalanceTry").asBigDecimal)
        assertEquals(BigDecimal(-20), closing.get("differenceTry").asBigDecimal)
        val rows = dashboard(view).getAsJsonArray("transactions").map { it.asJsonObject }
        // Three pending rows are expected: one for the entry and two from the closing, with these
        // ids in this order.
        assertEquals(listOf(-10L, -20L, -21L), rows.map { it.get("id").asLong })
        assertEquals("2026-12-16", rows[0].get("date").asString)
        assertTrue(rows.all { it.get("pending").asBoolean })
        // The total is 100 + 480 = 580.
        assertEquals(BigDecimal(580), dashboard(view).get("totalBalance").asBigDecimal)
    }

    // CS-6 offline: reversing one leg of a transfer reverses both registers, once.
    @Test
    fun reversingATransferLegReversesBothLegsOnce() {
        val legs = """[{"id":11,"cashRegisterId":1,"transferGroupId":"g1","debit":50,"credit":0},{"id":12,"cashRegisterId":2,"transferGroupId":"g1","debit":0,"credit":50}]"""
        val view = view(legs)
        // The packet carries transaction 11 with its transferGroupId, which links it to leg 12.
        val packet = json("""{"entries":{"cash-registers":{"data":[{"id":1,"balance":450},{"id":2,"balance":50}]},
            "cash-transactions/11":{"data":{"id":11,"transferGroupId":"g1"}}}}""")
        val reverse = """{"operationId":"%s","kind":"cash-transactions.reverse","localId":%d,"resourceId":11,"body":{}}"""
        projectBusinessCash(view, packet, listOf(json(reverse.format("r1", -1)), json(reverse.format("r2", -2))))
        // Both legs are undone: 450 becomes 500 and 50 becomes 0. The second reverse of
        // transaction 11 must not move the balances again.
        assertEquals(listOf(500, 0), balances(view))
        val rows = dashboard(view).getAsJsonArray("transactions").map { it.asJsonObject }
        // The two legs plus two counter-entries; a repeated reversal would add more rows.
        assertEquals(4, rows.size)
        assertTrue(rows.take(2).all { it.get("isReversed").asBoolean })
    }

    // CS-6 offline: a movement the server has not received yet is not reversed on the device; the app's message says why.
    @Test
    fun unsentMovementIsNotReversedOffline() {
        // The packet lists the reverse kind and expires far ahead, so the refusal comes from the
        // target -3, a local id that has not been sent yet.
        val packet = json("""{"expiresAtUtc":"2999-01-01T00:00:00Z","kinds":[{"key":"cash-transactions.reverse"}]}""")
        val refused = assertThrows(IllegalStateException::class.java) {
            ExistingBusinessTransport.enqueue(packet, BusinessJournal({ null }, {}), MobileSessionScope(1, 1, "u"), "cash-transactions.reverse", -3L, JsonObject(), "k")
        }
        assertEquals("Kasa hareketini geri almadan önce sunucuya aktarın.", refused.message)
    }

    // CS-2, CS-4: the typed amount takes a comma, at most two decimals and no sign.
    @Test
    fun cashAmountParsing() {
        assertEquals(BigDecimal("12.5"), parseCashAmount(" 12,5 "))
        // Each of these three is refused: a dot-separated value, a sign, and a thirteen-digit
        // amount.
        assertNull(parseCashAmount("1.234"))
        assertNull(parseCashAmount("-5"))
        assertNull(parseCashAmount("1000000000000"))
    }
}
