/*
 * Sends an override for the selected decision. It first closes the confirm prompt, then stops
 * unless an id and a response exist, origin and identity still pass isCurrent, and no submit is
 * already running. The request runs in a coroutine on the given scope and sends the trimmed reason
 * and the response's version along with its antiforgery token. Results and errors are applied only
 * if the session is still current when the call returns.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdministrativeDecisionsSubmit(
    private val scope: CoroutineScope,
    private val confirm: MutableState<Boolean>,
    private val selected: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val origin: String,
    private val identity: MobileSessionScope,
    private val submitting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val reason: MutableState<String>,
    private val message: MutableState<String?>,
    private val refresh: MutableIntState
) : () -> Unit {
    override fun invoke() {
        setConfirm(confirm, false)
        val id = selectedValue(selected)
        val response = dataValue(data)
        // The submitting check stops a second tap from sending a duplicate request while one is
        // running.
        if (id == null || response == null || !isCurrent(origin, identity) || submittingValue(submitting)) {
            return
        }
        setSubmitting(submitting, true)
        setError(error, null)
        scope.launch {
            try {
                val payload = JsonObject().also { payload ->
                    payload.addProperty("reason", reasonValue(reason).trim())
                    payload.addProperty("version", sText(response, "version"))
                }
                val result = ApiProvider.api.overrideAdministrativeMobileDecision(
                    id,
                    sText(response, "antiforgeryToken"),
                    payload
                )
                if (isCurrent(origin, identity)) {
                    setMessage(message, sText(result, "message"))
                    setReason(reason, "")
                    // Clearing data drops the response whose version was just sent, and refresh is
                    // incremented by one, for example from 3 to 4.
                    setData(data, null)
                    setRefresh(refresh, refreshValue(refresh) + 1)
                }
            } catch (exception: CancellationException) { throw exception }
            catch (exception: Exception) {
                // Cancellation is rethrown above so it propagates; other failures show an error
                // only while the session is still current.
                if (isCurrent(origin, identity)) {
                    setError(error, userMessage(exception, "Mobil karar geçersiz kılınamadı."))
                }
            } finally {
                // Submitting is reset whether the call succeeded, failed or was cancelled, and
                // even if the session changed, so the guard is always released.
                setSubmitting(submitting, false)
            }
        }
    }
}
