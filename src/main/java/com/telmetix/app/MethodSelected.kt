/*
 * Forwards a selected method for one part to editPart as a MethodEdit, so applying it also clears
 * that part's cash register id.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class MethodSelected(
    private val busy: MutableState<Boolean>,
    private val parts: MutableState<List<JsonObject>>,
    private val index: Int,
    private val part: JsonObject,
    private val estimate: MutableState<JsonObject>,
    private val loyalty: MutableState<List<JsonObject>>
) : Function1<Long, Unit> {
    override fun invoke(method: Long) {
        editPart(busy, parts, index, part, estimate, loyalty, MethodEdit(method))
    }
}
