/*
 * Submit callback that snapshots the form into a JSON body, clears the stored password, then
 * launches the deletion request through runAction. The body is built synchronously before the
 * coroutine starts, so edits made to the fields afterwards do not change what is sent.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class SubmitClickHandler(private val email: MutableState<String>, private val password: MutableState<String>, private val scopeAccepted: MutableState<Boolean>, private val retentionAccepted: MutableState<Boolean>, private val data: AccountDeletionInfo, private val identity: MobileSessionScope, private val origin: String, private val notice: MutableState<String>, private val code: MutableState<String>, private val confirmed: MutableState<Boolean>, private val verifying: MutableState<Boolean>, private val coroutine: CoroutineScope, private val busy: MutableState<Boolean>, private val error: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        val body = JsonObject()
        // Leading and trailing whitespace is trimmed from the email; the password goes out exactly
        // as typed.
        body.addProperty("email", emailValue(email).trim())
        body.addProperty("password", passwordValue(password))
        // Both acknowledgement flags are sent as JSON booleans, even when they are false.
        body.addProperty("understandScope", scopeAcceptedValue(scopeAccepted))
        body.addProperty("understandRetention", retentionAcceptedValue(retentionAccepted))
        // The password is kept only in the request body, not in the screen state
        setPasswordValue(password, "")
        // runAction gets the busy and error states together with the request.
        runAction(coroutine, busy, identity, origin, error) { submitDeletionRequest(data, body, identity, origin, notice, code, confirmed, verifying) }
    }
}
