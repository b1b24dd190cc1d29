/*
 * Click action that reads the row's id through sId and writes it into the shared selected state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class SelectRowAction(
    private val row: JsonObject,
    private val selected: MutableState<Long>
) : () -> Unit {

    override fun invoke() {
        selected.value = row.sId("id")
    }
}
