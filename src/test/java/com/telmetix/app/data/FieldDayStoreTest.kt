package com.telmetix.app.data

import android.content.Context
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class FieldDayStoreTest {
    private val base = "http://127.0.0.1/"
    private val scope = MobileSessionScope(1, 2, "6f1c2b1e-3d4a-4c5b-8e9f-0a1b2c3d4e5f")
    private fun store() = FieldDayStore(
        RuntimeEnvironment.getApplication().getSharedPreferences("field-day-test", Context.MODE_PRIVATE)
    )

    @Test
    fun dayStartAndEndSurviveANewStoreAndWaitForSending() {
        store().saveOpenStart(base, scope, BigDecimal("12500"), mapOf("latitude" to 41.0))
        val reopened = store()
        val open = reopened.openDay(base, scope)!!
        assertEquals(FieldDayStore.today(), open["workDate"].asString)
        assertEquals(open["startOperationId"].asString, reopened.requireVisit(base, scope))
        assertEquals(1, reopened.pendingCount(base, scope))
        assertThrows(IllegalStateException::class.java) { reopened.saveOpenStart(base, scope, BigDecimal.ONE, emptyMap()) }

        reopened.saveOpenEnd(base, scope, BigDecimal("12620.5"), emptyMap())
        val ended = store()
        assertNull(ended.openDay(base, scope))
        assertEquals(BigDecimal("12620.5"), ended.startingKilometers(base, scope))
        assertEquals(2, ended.pendingCount(base, scope))
        assertTrue(ended.sendRequired(base, scope))
        assertThrows(IllegalStateException::class.java) { ended.saveOpenStart(base, scope, BigDecimal("12700"), emptyMap()) }
        ended.confirmSend(base, scope, ended.day(base, scope)!!["endOperationId"].asString)
        assertFalse(store().sendRequired(base, scope))
        assertThrows(IllegalStateException::class.java) { ended.requireVisit(base, scope) }
    }

    @Test
    fun bundleIsReadOnlyForItsPermissionsAndIsReadyForToday() {
        val payload = JsonParser.parseString("""{"downloadOperationId":"d1","until":"2999-01-01","work":[{"id":1}]}""").asJsonObject
        store().saveBundle(base, scope, setOf("b", "a"), payload)
        val reopened = store()
        assertEquals(payload, reopened.bundle(base, scope, setOf("a", "b")))
        assertNull(reopened.bundle(base, scope, setOf("a")))
        assertEquals(1, reopened.readKind(base, scope, setOf("a", "b"), "work")!!.asJsonArray.size())
        assertTrue(reopened.dataReady(base, scope, setOf("a", "b")))
        assertFalse(reopened.needsPrompt(base, scope))
    }

    @Test
    fun offlineVisitsAreReplacedByOperationAndResolvedOnesStayInHistory() {
        val store = store()
        val draft = JsonParser.parseString("""{"operationId":"v1","ticketId":5}""").asJsonObject
        store.saveOfflineVisit(base, scope, draft)
        store.saveOfflineVisit(base, scope, draft.deepCopy().apply { addProperty("ack", true) })
        assertEquals(true, store.offlineVisits(base, scope).single()["ack"].asBoolean)
        store.saveOfflineVisit(base, scope, draft.deepCopy().apply { addProperty("evidenceResolution", "Web kararı: 9") })
        assertTrue(store.offlineVisits(base, scope).isEmpty())
        assertEquals(1, store.offlineVisitHistory(base, scope).size)
    }

    @Test
    fun kilometresAcceptACommaAndRefuseOtherText() {
        assertEquals(BigDecimal("12.5"), FieldDayStore.parseKm(" 12,5 "))
        assertThrows(IllegalArgumentException::class.java) { FieldDayStore.parseKm("-3") }
        assertThrows(IllegalArgumentException::class.java) { FieldDayStore.parseKm("") }
    }
}
