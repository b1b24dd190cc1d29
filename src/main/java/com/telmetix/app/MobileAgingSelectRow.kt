/*
 * Click handler that stores the row's customerId, as read by long(), in the selected state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

class MobileAgingSelectRow(
    private val row: JsonObject,
    private val selected: MutableState<Long?>,
) : () -> Unit {

    override fun invoke() {
        selected.value = long(row, "customerId")
    }
}
