/*
 * VAT mode callback that passes lineChange the list state, index and line, plus a
 * VatEntryModeChange holding the chosen mode.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class VatEntryModeSelected(
    private val lines: MutableState<List<JsonObject>>,
    private val index: Int,
    private val line: JsonObject,
) : (Long) -> Unit {
    override fun invoke(mode: Long) {
        lineChange(lines, index, line, VatEntryModeChange(mode))
    }
}
