/*
 * Sends one revocation for a device row using the antiforgery token. It reports the outcome
 * through shared Compose state: a revision increment on success, or a user message on failure.
 * Busy is released however the call ends.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

import java.util.concurrent.CancellationException

internal class RevokeDeviceRequest (
    private val token: String,
    private val row: JsonObject,
    private val origin: String,
    private val identity: MobileSessionScope?,
    private val revision: MutableIntState,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>
) {

    suspend fun run() {
        try {
            // The request body carries the row's userId, deviceId and credentialId fields.
            val request = com.google.gson.JsonObject()
            request.addProperty("userId", sId(row, "userId"))
            request.addProperty("deviceId", sText(row, "deviceId"))
            request.addProperty("credentialId", sText(row, "credentialId"))
            ApiProvider.api.revokeAdministrativeDesktopDevice(token, request)
            // Bump the revision so the device list reloads, unless the session changed meanwhile
            if (isCurrent(origin, identity)) {
                revision.intValue = revision.intValue + 1
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            // Failures are dropped silently if the session changed during the call.
            if (isCurrent(origin, identity)) {
                error.value = userMessage(exception, "Cihaz erişimi iptal edilemedi.")
            }
        } finally {
            // Runs even on cancellation, so the click handler's busy guard cannot stay stuck.
            busy.value = false
        }
    }
}
