/*
 * Row click callback that stores the row's personnelId in the shared selection state, replacing
 * any earlier selection.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class PersonnelRowSelectAction(private val row: JsonObject, private val selected: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        // The id is read from the row at click time, not when the callback is created.
        selected.value = row.sId("personnelId")
    }
}
