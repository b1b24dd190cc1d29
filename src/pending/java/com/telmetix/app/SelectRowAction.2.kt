/*
 * When invoked, copies the row's id, read with sId, into the shared selection state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class SelectRowAction(private val row: JsonObject, private val id: MutableState<Long?>) : () -> Unit {
    override fun invoke() {
        id.value = row.sId("id")
    }
}
