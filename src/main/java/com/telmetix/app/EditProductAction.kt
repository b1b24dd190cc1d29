/*
 * Zero-argument action that reads the row's productId through sId and hands the result to
 * setEditing with the editing state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class EditProductAction(
    private val row: JsonObject,
    private val editing: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        setEditing(editing, row.sId("productId"))
    }
}
