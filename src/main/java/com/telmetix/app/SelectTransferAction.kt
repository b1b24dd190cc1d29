/*
 * Click handler that marks one transfer row as selected by storing it in the shared selection
 * state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SelectTransferAction(
    private val row: JsonObject,
    private val selectedState: MutableState<JsonObject?>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = row
    }
}
