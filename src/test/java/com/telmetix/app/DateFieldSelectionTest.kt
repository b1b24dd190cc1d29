/*
 * Checks that confirming a date picker passes on the selected UTC day as an ISO date and always
 * closes the dialog.
 */
package com.telmetix.app

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.mutableStateOf
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalMaterial3Api::class)
@RunWith(RobolectricTestRunner::class)
class DateFieldSelectionTest {
    @Test
    fun confirmReportsThePickedUtcDayAndClosesEvenWithoutAPick() {
        val picked = mutableListOf<String>()
        val open = mutableStateOf(true)
        // Zero milliseconds is the start of 1970-01-01 in UTC.
        DateFieldConfirmSelection(DatePickerState(Locale.ROOT, initialSelectedDateMillis = 0L), picked::add, open)()
        assertEquals(listOf("1970-01-01"), picked)
        assertFalse(open.value)
        open.value = true
        // With no selection, nothing new is passed on, yet the dialog still closes.
        DateFieldConfirmSelection(DatePickerState(Locale.ROOT), picked::add, open)()
        assertEquals(1, picked.size)
        assertFalse(open.value)
    }
}
