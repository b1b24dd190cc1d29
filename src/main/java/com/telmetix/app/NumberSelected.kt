/*
 * Number callback that passes lineChange the list state, index and line, plus a NumberChange
 * pairing the fixed key with the number.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal

internal class NumberSelected(
    private val key: String,
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
    private val line: JsonObject,
) : (BigDecimal) -> Unit {
    override fun invoke(number: BigDecimal) {
        lineChange(lines, index, line, NumberChange(key, number))
    }
}
