/*
 * Click handler that switches the calendar editor into planning mode by storing CalendarEdit.Plan
 * in the editor state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceCalendarPlanAction(
    private val editor: MutableState<CalendarEdit?>,
) : () -> Unit {

    override operator fun invoke() {
        editor.value = CalendarEdit.Plan
    }
}
