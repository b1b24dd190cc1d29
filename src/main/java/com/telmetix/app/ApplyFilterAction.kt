/*
 * Builds a ServiceCalendarRoute from the current date, mode and person field states, stores it
 * through writeFilter, then raises the refresh counter by one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ApplyFilterAction(
    private val dateState: MutableState<String>,
    private val modeState: MutableState<String>,
    private val personState: MutableState<String>,
    private val filterState: MutableState<ServiceCalendarRoute>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // A blank date becomes null, and person text that is not a whole number, such as "x",
        // becomes null, while "12" becomes 12.
        writeFilter(
            filterState,
            ServiceCalendarRoute(
                readDate(dateState).ifBlank { null },
                readMode(modeState),
                readPerson(personState).toLongOrNull(),
            ),
        )
        writeRefresh(refreshState, readRefresh(refreshState) + 1)
    }
}
