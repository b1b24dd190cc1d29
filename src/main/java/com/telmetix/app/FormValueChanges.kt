package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Form values and lines are replaced with a changed copy rather than edited in place, so Compose
 * sees a new value and the old object stays unchanged.
 */
fun changeValues(values: MutableState<JsonObject>, change: (JsonObject) -> Unit) {
    values.value = values.value.deepCopy().also(change)
}

fun changeQuotationForm(values: MutableState<JsonObject>, change: (JsonObject) -> Unit) = changeValues(values, change)

/** Replaces the line at index with a changed copy of line. */
fun lineChange(lines: MutableState<List<JsonObject>>, index: Int, line: JsonObject, change: (JsonObject) -> Unit) {
    lines.value = lines.value.toMutableList().also { it[index] = line.deepCopy().also(change) }
}

/**
 * A source-invoice input change, ignored while a request runs; the settlement and loyalty previews
 * worked out from the old input are dropped.
 */
fun applyChange(
    busy: MutableState<Boolean>,
    values: MutableState<JsonObject?>,
    estimate: MutableState<JsonObject?>,
    loyalty: MutableState<List<JsonObject>>,
    change: (JsonObject) -> Unit,
) {
    if (busy.value) return
    values.value = (values.value ?: JsonObject()).deepCopy().also(change)
    estimate.value = null
    loyalty.value = emptyList()
}

/** A campaign checkbox edits the shown selection; the edit stays unsaved until it is applied. */
fun documentDetailCampaignToggle(selected: Set<Long>, revision: Long, campaignChanges: MutableState<Set<Long>?>): (Boolean) -> Unit =
    { checked -> campaignChanges.value = if (checked) selected + revision else selected - revision }

fun readBusy(busy: MutableState<Boolean>): Boolean = busy.value

fun readParts(parts: MutableState<List<JsonObject>>): List<JsonObject> = parts.value

fun writeParts(parts: MutableState<List<JsonObject>>, next: List<JsonObject>) {
    parts.value = next
}

/** Drops the settlement estimate and loyalty preview worked out for the old payment parts. */
fun clearPreview(estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>>) {
    estimate.value = null
    loyalty.value = emptyList()
}

@JvmName("clearPreviewOfLoyaltyOrNull")
fun clearPreview(estimate: MutableState<JsonObject?>, loyalty: MutableState<List<JsonObject>?>) {
    estimate.value = null
    loyalty.value = null
}
