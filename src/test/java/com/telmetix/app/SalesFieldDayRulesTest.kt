/*
 * Checks the field-day rules against a FieldDayStore kept in a Robolectric SharedPreferences file.
 * What fieldDayLoadPanelState offers follows what the store has saved. startDay and endDay refuse
 * missing data or bad kilometres by throwing IllegalStateException, and each test compares its
 * message word for word.
 */
package com.telmetix.app

import android.content.Context
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayActions
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Rules of the field-day panel: which actions each state of the day offers, and the kilometre and
// data checks that refuse a start or an end before anything is saved.
@RunWith(RobolectricTestRunner::class)
class SalesFieldDayRulesTest {
    private val base = "http://127.0.0.1/"
    private val scope = MobileSessionScope(1, 2, "0a9b8c7d-6e5f-4a3b-8c2d-1e0f9a8b7c6d")
    private val permissions = setOf("Sales.Field.ManageOwn")
    /**
     * Every save below writes through this store, so a test's later checks see its earlier saves.
     */
    private val store = FieldDayStore(RuntimeEnvironment.getApplication().getSharedPreferences("field-day-rules", Context.MODE_PRIVATE))
    private fun actions() = fieldDayLoadPanelState(store, base, scope, permissions, false, MobileUsageMode.Hybrid).actions
    /**
     * Runs the suspend call to its end and returns the exception's message; the test fails if
     * nothing is thrown or another type is.
     */
    private fun refused(block: suspend () -> Unit) = assertThrows(IllegalStateException::class.java) { runBlocking { block() } }.message

    @Test
    fun eachDayStateOffersItsOwnActions() {
        // Without a store, no action is offered.
        assertEquals(FieldDayActions(), fieldDayLoadPanelState(null, base, scope, permissions, false, MobileUsageMode.Hybrid).actions)
        assertEquals(FieldDayActions(download = true, start = true), actions())
        // An open start leaves only ending; an open end then leaves only sending.
        store.saveOpenStart(base, scope, BigDecimal("100"), emptyMap())
        assertEquals(FieldDayActions(end = true), actions())
        store.saveOpenEnd(base, scope, BigDecimal("150"), emptyMap())
        assertEquals(FieldDayActions(send = true), actions())
    }

    @Test
    fun startNeedsTheDaysDataAndTheLastEndKilometres() {
        val context = RuntimeEnvironment.getApplication()
        // Hybrid mode is applied first; with no bundle saved, the start is refused for missing
        // data.
        MobileUsagePolicy.apply("Hybrid", base, scope, false)
        assertEquals("Önce günlük saha verilerini alın.", refused { FieldDayActions.startDay(context, store, base, scope, permissions, BigDecimal("10")) })
        // Even an empty bundle counts as the day's data here.
        store.saveBundle(base, scope, permissions, JsonObject())
        store.saveOpenStart(base, scope, BigDecimal("100"), emptyMap())
        store.saveOpenEnd(base, scope, BigDecimal("150"), emptyMap())
        // 149 is one below the last end of 150, so it is refused.
        assertEquals("Başlangıç KM son bitiş KM’sinden küçük olamaz.", refused { FieldDayActions.startDay(context, store, base, scope, permissions, BigDecimal("149")) })
    }

    @Test
    fun endMayNotGoBelowTheStart() {
        val context = RuntimeEnvironment.getApplication()
        // With no start saved, any end is refused with the below-start message.
        assertEquals("Bitiş KM başlangıçtan küçük olamaz.", refused { FieldDayActions.endDay(context, store, base, scope, permissions, BigDecimal("5")) })
        store.saveOpenStart(base, scope, BigDecimal("100"), emptyMap())
        // 99.9 against a start of 100 is refused, so decimals are compared as they are.
        assertEquals("Bitiş KM başlangıçtan küçük olamaz.", refused { FieldDayActions.endDay(context, store, base, scope, permissions, BigDecimal("99.9")) })
    }
}
