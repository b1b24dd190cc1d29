/*
 * Click handler that points the shared print design target at one printer, identified by the id
 * field of the row it captured.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class PrinterRowClick(
    private val row: JsonObject,
    private val targetState: MutableState<PrintDesignTarget>,
) : () -> Unit {
    override fun invoke() {
        // Both the "printer" kind and the row's id go into the new target, unlike the header's
        // click, which passes only the kind.
        targetState.value = PrintDesignTarget("printer", row.sId("id"))
    }
}
