/*
 * Packages the ticket detail state holders and fixed values into a no-argument callable that
 * forwards every one of them to serviceTicketDetailAdvanceToOutput when invoked. The MutableState
 * arguments are passed as the same objects, so any value written through them is visible to the
 * code that created this instance.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.google.gson.JsonObject
import com.telmetix.app.data.ServiceMediaOutbox
import kotlinx.coroutines.CoroutineScope

/**
 * The two signature draft flags, the operation and the id are plain values fixed at construction,
 * so the instance must be rebuilt if they change.
 */
internal class AdvanceTicketOutput(
    private val scope: CoroutineScope,
    private val finishing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val signatureDraftPresent: Boolean,
    private val signatureDraftReady: Boolean,
    private val mediaStore: ServiceMediaOutbox,
    private val signatureOperation: String,
    private val id: Long,
    private val detail: MutableState<JsonObject?>,
    private val signatureName: MutableState<String>,
    private val signatureConfirmed: MutableState<Boolean>,
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val signatureCurrent: MutableState<List<Offset>>,
    private val visitStep: MutableState<Int>,
    private val refresh: MutableState<Int>,
) : () -> Unit {
    /**
     * Each call forwards the same captured values and state objects again.
     */
    override fun invoke() {
        serviceTicketDetailAdvanceToOutput(
        scope = scope,
        finishing = finishing,
        error = error,
        signatureDraftPresent = signatureDraftPresent,
        signatureDraftReady = signatureDraftReady,
        mediaStore = mediaStore,
        signatureOperation = signatureOperation,
        id = id,
        detail = detail,
        signatureName = signatureName,
        signatureConfirmed = signatureConfirmed,
        signatureStrokes = signatureStrokes,
        signatureCurrent = signatureCurrent,
        visitStep = visitStep,
        refresh = refresh,
    )
    }
}
