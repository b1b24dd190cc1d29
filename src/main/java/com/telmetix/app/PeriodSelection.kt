/*
 * Click handler that selects this period and clears the loaded dashboard, so data from the
 * previously selected period is no longer shown.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardData

private class PeriodSelection(
    private val value: String,
    private val period: MutableState<String>,
    private val data: MutableState<DashboardData?>,
) : () -> Unit {
    override fun invoke() {
        period.value = value
        data.value = null
    }
}
