/*
 * Adapts a toggle into a Function1 that, through change, sets useSplitSettlement on the values
 * object to the checked flag, passing busy, estimate and loyalty along.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlin.jvm.functions.Function1

private class SourceInvoiceSplitToggle(
    private val busy: MutableState<Boolean>,
    private val values: MutableState<JsonObject?>,
    private val estimate: MutableState<JsonObject?>,
    private val loyalty: MutableState<List<JsonObject>?>,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) { change(busy, values, estimate, loyalty) { it.addProperty("useSplitSettlement", checked) } }
}
