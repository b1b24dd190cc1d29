/*
 * Click action that checks the entered SMS code. Through offlineVisitScreenAction, it sends the
 * pending challenge's challengeToken and the code to customerApprovalVerify. It then lets
 * OfflineVisitWorkflow.smsApproved apply the response to the draft and persists the draft with the
 * revision state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow
import kotlinx.coroutines.CoroutineScope

internal class VerifySmsClick(
    private val ticket: Long,
    private val approvalChallengeState: MutableState<JsonObject?>,
    private val smsCodeState: MutableState<String>,
    private val draftState: MutableState<JsonObject?>,
    private val identity: MobileSessionScope?,
    private val base: String,
    private val revisionState: MutableIntState,
    private val permissions: Set<String>,
    private val coroutine: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val stepState: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        offlineVisitScreenAction(permissions, coroutine, errorState, busyState, identity, base, ticket, draftState, stepState) {
            val api = ApiProvider.api
            val request = JsonObject()
            val challenge = approvalChallengeState.value
            // A challenge must already have been stored by SendSmsClick; if there is none,
            // requireNotNull throws IllegalArgumentException inside the action block.
            requireNotNull(challenge)
            request.add("challengeToken", challenge.get("challengeToken"))
            // The code is sent exactly as held in the state, and its length is not checked here.
            request.addProperty("code", smsCodeState.value)
            val response = api.customerApprovalVerify(ticket, request)
            val workflow = OfflineVisitWorkflow
            val draft = draftState.value
            requireNotNull(draft)
            workflow.smsApproved(draft, response)
            offlineVisitScreenPersist(identity, base, draftState, revisionState)
        }
    }
}
