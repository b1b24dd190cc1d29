/*
 * Runs a confirmed pair or revoke request for the SMS integration. It clears the confirmation and,
 * if the current record has a token, runs the API call through runSmsAction with the shared busy
 * and error states. Pairing sends the phone and stores the returned code. Revoking clears the code
 * and shows the server message. While the session still matches, each path then reloads the
 * integration state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.SmsIntegrationCode
import com.telmetix.app.data.SmsIntegrationState
import kotlinx.coroutines.CoroutineScope

internal class SmsIntegrationPairAction(
    private val confirmation: MutableState<Boolean?>,
    private val record: MutableState<SmsIntegrationState?>,
    private val pair: Boolean,
    private val phone: MutableState<String>,
    private val identity: MobileSessionScope?,
    private val origin: String,
    private val code: MutableState<SmsIntegrationCode?>,
    private val message: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the confirmation closes even when there is no token and nothing runs.
        confirmation.value = null
        record.value?.token?.let { token ->
            runSmsAction(scope, busy, identity, origin, error) {
                val api = ApiProvider.api
                // pair is fixed when the action is built, so each instance always performs the
                // same one of the two requests.
                if (pair) {
                    val requested =
                        JsonObject().apply { addProperty("phone", phone.value.trim()) }
                    val created = api.pairSmsIntegration(token, requested)
                    // The call can finish after the session or origin changed, so results are
                    // written only while isCurrentSession(identity, origin) still holds.
                    if (isCurrentSession(identity, origin)) {
                        code.value = created; message.value = null
                        loadSmsIntegration(identity, origin, record, phone, false)
                    }
                } else {
                    val result = api.revokeSmsIntegration(token)
                    if (isCurrentSession(identity, origin)) {
                        code.value = null; message.value = result.message
                        loadSmsIntegration(identity, origin, record, phone, true)
                    }
                }
            }
        }
    }
}
