/*
 * Click handler that marks a row as chosen by storing its "id", read through sId, in selected.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

private class SalesCountReviewSelectAction(
    private val row: JsonObject,
    private val selected: MutableState<Long?>
) : () -> Unit {
    override fun invoke() { selected.value = sId(row, "id") }
}
