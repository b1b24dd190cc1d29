/*
 * Click handler that switches the calendar editor into cancel mode by storing CalendarEdit.Cancel
 * in the shared editor state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceCalendarCancelAction(
    private val editor: MutableState<CalendarEdit?>,
) : () -> Unit {

    override operator fun invoke() {
        editor.value = CalendarEdit.Cancel
    }
}
