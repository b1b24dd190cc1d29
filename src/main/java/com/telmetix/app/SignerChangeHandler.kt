package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

/**
 * Applies a new signer name. It stores the name, clears the confirmed flag and writes signerName
 * into the draft. It also removes the draft's signedAtUtc and customerApprovalReceipt, drops any
 * pending challenge and then persists the draft.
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
        val draftToName = draftState.value
        requireNotNull(draftToName)
        draftToName.addProperty("signerName", it)
        val draftToUnsign = draftState.value
        requireNotNull(draftToUnsign)
        // Removing both fields leaves no signature or approval tied to the earlier name; a null
        // draft makes requireNotNull throw.
        draftToUnsign.remove("signedAtUtc")
        val draftToUnapprove = draftState.value
        requireNotNull(draftToUnapprove)
        draftToUnapprove.remove("customerApprovalReceipt")
        // A null challenge is what ApprovalButtonLabel reads as the first-send case.
        approvalChallengeState.value = null
        offlineVisitScreenPersist(identity, base, draftState, revisionState)
    }
}
