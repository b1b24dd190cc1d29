/*
 * Click handler that switches the calendar editor into correction mode by storing
 * CalendarEdit.Correct in the editor state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceCalendarCorrectAction(
    private val editor: MutableState<CalendarEdit?>,
) : () -> Unit {

    override operator fun invoke() {
        editor.value = CalendarEdit.Correct
    }
}
