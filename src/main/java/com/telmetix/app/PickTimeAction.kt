/*
 * Opens a time picker preset to the stored time and writes the picked hour and minute back to
 * shared state.
 */
package com.telmetix.app

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalTime

private class PickTimeAction(
    private val context: Context,
    private val time: MutableState<LocalTime>
) : () -> Unit {
    override fun invoke() {
        // The final true selects 24-hour display, and seconds in the old value are not carried
        // over.
        TimePickerDialog(
            context,
            { _, hour, minute -> time.value = LocalTime.of(hour, minute) },
            time.value.hour,
            time.value.minute,
            true
        ).show()
    }
}
