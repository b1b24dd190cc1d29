/*
 * Switches the view to day mode for one given day, stores a route made of that day, the mode and
 * the model's personnel, then raises the refresh counter by one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceCalendarData

internal class DayFilterAction(
    private val day: String,
    private val model: ServiceCalendarData,
    private val modeState: MutableState<String>,
    private val filterState: MutableState<ServiceCalendarRoute>,
    private val refreshState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        writeMode(modeState, "day")
        // The mode is read back after writeMode, so the route uses the state as it stands after
        // that write.
        writeFilter(
            filterState,
            ServiceCalendarRoute(day, readMode(modeState), model.personnel),
        )
        writeRefresh(refreshState, readRefresh(refreshState) + 1)
    }
}
