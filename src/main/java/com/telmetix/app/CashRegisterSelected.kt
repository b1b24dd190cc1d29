/*
 * Turns a chosen cash register id into a CashRegisterEdit and passes it to editPart, along with
 * this part's index and the shared screen state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class CashRegisterSelected(
    private val busy: MutableState<Boolean>,
    private val parts: MutableState<List<JsonObject>>,
    private val index: Int,
    private val part: JsonObject,
    private val estimate: MutableState<JsonObject>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<Long, Unit> {
    override fun invoke(cashRegisterId: Long) {
        editPart(busy, parts, index, part, estimate, loyalty, CashRegisterEdit(cashRegisterId))
    }
}
