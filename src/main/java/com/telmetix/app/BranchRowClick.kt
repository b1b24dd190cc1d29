/*
 * Click handler that points the shared print design target at one branch, identified by the
 * branchId of the row it captured.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class BranchRowClick(
    private val row: JsonObject,
    private val targetState: MutableState<PrintDesignTarget>,
) : () -> Unit {
    override fun invoke() {
        // Assigning a new target replaces the whole value, so anything reading targetState sees
        // the change.
        targetState.value = PrintDesignTarget("branch", row.sId("branchId"))
    }
}
