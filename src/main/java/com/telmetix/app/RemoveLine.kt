/*
 * Drops the entry at index by filtering on position and stores the rest through setLines; an
 * out-of-range index removes nothing.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class RemoveLine(
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        setLines(lines, currentLines(lines).filterIndexed { itemIndex, _ -> index != itemIndex })
    }
}
