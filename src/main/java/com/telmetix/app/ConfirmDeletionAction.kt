/*
 * Sends the entered deletion code and the final confirmation flag, together with the deletion
 * token, and then refreshes the screen. Being a no-argument function lets it serve directly as a
 * click handler. All the screen state it reads and writes lives in the MutableState values it
 * receives.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

// Submits the code and final confirmation, clears the code, and reloads the deletion info.
private class ConfirmDeletionAction(
    private val codeState: MutableState<String>,
    private val confirmedState: MutableState<Boolean>,
    private val data: AccountDeletionInfo,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val noticeState: MutableState<String?>,
    private val verifyingState: MutableState<Boolean>,
    private val infoState: MutableState<AccountDeletionInfo?>,
    private val emailState: MutableState<String>,
    private val coroutine: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val body = JsonObject().apply {
            addProperty("code", readCode(codeState))
            addProperty("confirm", readConfirmed(confirmedState))
        }
        // The code is cleared before the request starts, so the field is empty whatever the
        // response turns out to be.
        setCode(codeState, "")
        runAction(coroutine, busyState, identity, origin, errorState) {
            val response = ApiProvider.api.confirmAccountDeletion(data.token, body)
            // Results are applied only when isCurrent holds for the identity and origin this
            // action was built with.
            if (isCurrent(identity, origin)) {
                setNotice(noticeState, response.message)
                setVerifying(verifyingState, false)
                setConfirmed(confirmedState, false)
                // Info is set to null first, then load is asked to refill infoState and
                // emailState.
                setInfo(infoState, null)
                load(identity, origin, infoState, emailState)
            }
        }
    }
}
