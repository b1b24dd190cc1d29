/*
 * Adapts a quantity callback into an editLine call for the line at index, passing along the shared
 * busy, lines, estimate and loyalty state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal

private class QuantityEditLambda(
    private val busy: MutableState<Boolean>,
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
    private val line: JsonObject,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<BigDecimal, Unit> {
    override fun invoke(qty: BigDecimal) {
        // The qty value is written unchanged as the quantity property.
        editLine(busy, lines, index, line, estimate, loyalty) { addProperty("quantity", qty) }
    }
}
