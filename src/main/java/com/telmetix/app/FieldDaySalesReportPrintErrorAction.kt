/*
 * Callable that sets the field-day sales report print error state to true when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

class FieldDaySalesReportPrintErrorAction(
    private val printError: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setFieldDaySalesReportPrintError(printError, true)
    }
}
