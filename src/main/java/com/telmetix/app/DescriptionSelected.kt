/*
 * Text selection callback that hands lineChange the list state, this index and line, plus a
 * DescriptionChange for the text.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class DescriptionSelected(
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
    private val line: JsonObject,
) : (String) -> Unit {
    override fun invoke(text: String) {
        lineChange(lines, index, line, DescriptionChange(text))
    }
}
