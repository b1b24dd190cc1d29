/*
 * Maps an index to the operationId text of the part at that index in parts; an index outside the
 * list throws.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class PartOperationId(
    private val parts: MutableState<List<JsonObject>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = parts.value[index].sText("operationId")
}
