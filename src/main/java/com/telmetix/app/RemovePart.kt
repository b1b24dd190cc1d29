/*
 * Removes the part at the captured index by assigning a new filtered list, then calls clearPreview
 * on estimate and loyalty.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class RemovePart(
    private val parts: MutableState<List<JsonObject>>,
    private val index: Int,
    private val estimate: MutableState<JsonObject>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function0<Unit> {
    override fun invoke() {
        // An out-of-range index keeps every element, but a new list is still assigned.
        parts.value = parts.value.filterIndexed { currentIndex, _ -> currentIndex != index }
        clearPreview(estimate, loyalty)
    }
}
