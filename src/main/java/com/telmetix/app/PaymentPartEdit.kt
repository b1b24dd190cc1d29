package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Replaces the payment part at index with an edited copy (ignored while a request runs) and drops the
 * settlement estimate and loyalty preview worked out for the old parts. Called by CashRegisterSelected.
 */
internal fun editPart(
    busy: MutableState<Boolean>,
    parts: MutableState<List<JsonObject>>,
    index: Int,
    part: JsonObject,
    estimate: MutableState<JsonObject>,
    loyalty: MutableState<List<JsonObject>>,
    change: (JsonObject) -> Unit,
) {
    if (readBusy(busy)) return
    writeParts(parts, readParts(parts).toMutableList().also { it[index] = part.deepCopy().also(change) })
    estimate.value = JsonObject()
    loyalty.value = emptyList()
}
