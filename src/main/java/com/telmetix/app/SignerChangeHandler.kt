package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

/**
 * Resets every approval artefact tied to the previous signer, so a receipt or signature time is
 * never kept under a new name.
 */
internal class SignerChangeHandler(
    private val signerState: MutableState<String>,
    private val confirmedState: MutableState<Boolean>,
    private val draftState: MutableState<JsonObject?>,
    private val approvalChallengeState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope?,
    private val base: String,
    private val revisionState: MutableIntState
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        signerState.value = it
        confirmedState.value = false
        val object1 = draftState.value
        // Throws if no draft is loaded.
        requireNotNull(object1)
        object1.addProperty("signerName", it)
        val object2 = draftState.value
        requireNotNull(object2)
        object2.remove("signedAtUtc")
        val object3 = draftState.value
        requireNotNull(object3)
        object3.remove("customerApprovalReceipt")
        // A new signer needs a new SMS, so the old challenge token is dropped too.
        approvalChallengeState.value = null
        // Saved right away so a reload shows the signer with no approval.
        offlineVisitScreenPersist(identity, base, draftState, revisionState)
    }
}
