/*
 * Opens a date picker seeded with the current day and writes the confirmed date back to shared
 * state.
 */
package com.telmetix.app

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

private class PickDayAction(
    private val context: Context,
    private val day: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        // The picker's months are zero-based while LocalDate's run 1 to 12, hence the -1 here and
        // +1 in the callback.
        DatePickerDialog(
            context,
            { _, year, month, dayOfMonth ->
                day.value = LocalDate.of(year, month + 1, dayOfMonth)
            },
            day.value.year,
            day.value.monthValue - 1,
            day.value.dayOfMonth
        ).show()
    }
}
