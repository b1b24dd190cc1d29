/*
 * Click handler that writes the row's "id", read through sId, into the shared selected state.
 */
package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class AuditRecordsRowSelect(
    private val row: JsonObject,
    private val selected: androidx.compose.runtime.MutableState<Long>
) : () -> Unit {
    override fun invoke(
    ) {
        selected.value = row.sId("id")
    }
}
