/*
 * Receives a new amount for one part and forwards it to editPart, along with that part's index and
 * the shared busy, parts, estimate and loyalty state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal

internal class AmountChanged(
    private val busy: MutableState<Boolean>,
    private val parts: MutableState<List<JsonObject>>,
    private val index: Int,
    private val part: JsonObject,
    private val estimate: MutableState<JsonObject>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<BigDecimal, Unit> {
    override fun invoke(amount: BigDecimal) {
        // A fresh AmountEdit is built on each call, capturing this amount.
        editPart(busy, parts, index, part, estimate, loyalty, AmountEdit(amount))
    }
}
