/*
 * Wraps a call to finishVisit as a no-argument callback and captures every input when it is
 * constructed. The scope, the state holders and the back lambda are held by reference, so
 * finishVisit sees their current values at invocation. signatureAccepted, signatureDraftPresent,
 * id and finishOperation are fixed at creation, so a new instance is needed whenever they change.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

private class FinishVisitAction(
    private val scope: CoroutineScope,
    private val finishing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val signatureAccepted: Boolean,
    private val signatureDraftPresent: Boolean,
    private val printContext: Context,
    private val id: Long,
    private val finishOperation: String,
    private val back: () -> Unit,
    private val workflowVisit: MutableState<JsonObject?>,
    private val detail: MutableState<JsonObject?>,
    private val visitClosureAccepted: MutableState<Boolean>,
    private val refresh: MutableState<Int>
) : Function0<Unit> {
    /**
     * Each field is passed under its own parameter name, so reordering the constructor cannot
     * mismatch the arguments.
     */
    override fun invoke() {
        finishVisit(
            scope = scope,
            finishing = finishing,
            error = error,
            signatureAccepted = signatureAccepted,
            signatureDraftPresent = signatureDraftPresent,
            printContext = printContext,
            id = id,
            finishOperation = finishOperation,
            back = back,
            workflowVisit = workflowVisit,
            detail = detail,
            visitClosureAccepted = visitClosureAccepted,
            refresh = refresh
        )
    }
}
