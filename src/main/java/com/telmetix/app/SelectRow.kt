/*
 * Click handler that marks a row as selected by writing the row's "id" text into the shared
 * selected state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class SelectRow(
    private val row: JsonObject,
    private val selected: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selected.value = row.sText("id")
    }
}
