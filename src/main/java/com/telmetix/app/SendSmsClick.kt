/*
 * Click action that asks the server to text an approval code for the ticket. It runs its work
 * through offlineVisitScreenAction along with the permissions, coroutine scope, error, busy, draft
 * and step states. Inside, it builds the approval request from the draft and the current signer
 * name, persists the draft, calls customerApprovalSms and stores the returned challenge.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineVisitWorkflow
import kotlinx.coroutines.CoroutineScope

internal class SendSmsClick(
    private val ticket: Long,
    private val draftState: MutableState<JsonObject?>,
    private val signerState: MutableState<String>,
    private val identity: MobileSessionScope?,
    private val base: String,
    private val revisionState: MutableIntState,
    private val approvalChallengeState: MutableState<JsonObject?>,
    private val smsCodeState: MutableState<String>,
    private val permissions: Set<String>,
    private val coroutine: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val stepState: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        offlineVisitScreenAction(permissions, coroutine, errorState, busyState, identity, base, ticket, draftState, stepState) {
            val draft = draftState.value
            requireNotNull(draft)
            val approvalRequest = OfflineVisitWorkflow.approvalRequest(draft, signerState.value)
            // The draft is persisted before the network call, so the stored draft matches the
            // request just built even if that call then throws.
            offlineVisitScreenPersist(identity, base, draftState, revisionState)
            val api = ApiProvider.api
            val result = api.customerApprovalSms(ticket, approvalRequest)
            approvalChallengeState.value = result
            // Clears any code typed for an earlier challenge, so the new challenge starts with
            // empty input.
            smsCodeState.value = ""
        }
    }
}
