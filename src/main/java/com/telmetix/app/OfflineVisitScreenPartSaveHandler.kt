/*
 * Records a service part entered during the visit into the offline draft and resets any customer
 * approval, because the part list has changed. The returned callback then persists the draft, asks
 * OfflineBusiness to recover parts and closes product entry.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.BusinessTotals
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineBusiness

/**
 * The callback ignores its second argument and throws IllegalStateException when the part's
 * customerId differs from t's. offlineTotal is added to body before the deep copy, so the stored
 * part keeps its total and later edits to body don't reach the draft. operationId is appended
 * without a duplicate check, so saving the same part twice lists it twice. Clearing addingProducts
 * re-enables the advance button.
 */
fun offlineVisitScreenPartSaveHandler(
    t: JsonObject,
    packet: JsonObject,
    base: String,
    identity: MobileSessionScope?,
    offlineVisitScreenDraft: MutableState<JsonObject?>,
    offlineVisitScreenStrokes: MutableState<List<List<Offset>>>,
    offlineVisitScreenConfirmed: MutableState<Boolean>,
    offlineVisitScreenRevision: MutableIntState,
    addingProducts: MutableState<Boolean>
): (JsonObject, Long?) -> Unit = { body, _ ->
    check(body.get("customerId").asLong == t.get("customerId").asLong) { "Fişin müşterisini seçin." }
    val operationId = body.get("operationId").asString
    body.addProperty("offlineTotal", BusinessTotals.total(packet, "service-parts.create", body))
    val partOperationKeys = offlineVisitScreenDraft.value!!.getAsJsonArray("partOperationKeys") ?: JsonArray()
    partOperationKeys.add(operationId)
    offlineVisitScreenDraft.value!!.add("partOperationKeys", partOperationKeys)
    val localParts = offlineVisitScreenDraft.value!!.getAsJsonArray("localParts") ?: JsonArray()
    localParts.add(body.deepCopy())
    offlineVisitScreenDraft.value!!.add("localParts", localParts)
    // A changed part list invalidates any customer approval collected so far.
    offlineVisitScreenDraft.value!!.remove("customerApprovalReceipt")
    offlineVisitScreenDraft.value!!.remove("signedAtUtc")
    offlineVisitScreenDraft.value!!.remove("strokes")
    offlineVisitScreenStrokes.value = emptyList()
    offlineVisitScreenConfirmed.value = false
    offlineVisitScreenPersist(identity, base, offlineVisitScreenDraft, offlineVisitScreenRevision)
    OfflineBusiness.recoverParts(base, checkNotNull(identity))
    addingProducts.value = false
}
