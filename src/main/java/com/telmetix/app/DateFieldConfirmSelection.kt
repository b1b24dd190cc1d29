/*
 * Confirm action for a date picker: it reports the picked day as a yyyy-MM-dd string, then clears
 * the open flag.
 */
package com.telmetix.app

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class DateFieldConfirmSelection(
    private val pickerState: DatePickerState,
    private val onValueChange: (String) -> Unit,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit {
        val ms = pickerState.selectedDateMillis
        // The millis are read in UTC, so 0 becomes "1970-01-01" in any device zone; with no
        // selection the value is left unchanged.
        if (ms != null) onValueChange(
            Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
        )
        // Runs even when nothing was picked.
        open.value = false
    }
}
