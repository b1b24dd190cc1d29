/*
 * Opens the map after setting the requested date to the loaded report's day, or keeping the
 * current requested date when no report is loaded.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldActivityReport

private class ShowReportAction(
    private val report: MutableState<FieldActivityReport?>,
    private val requestedDate: MutableState<String?>,
    private val mapOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestedDate.value = report.value?.day ?: requestedDate.value; mapOpen.value = true
    }

}
