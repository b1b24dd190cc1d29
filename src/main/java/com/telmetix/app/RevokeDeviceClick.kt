/*
 * Click handler that clears the target, then starts an asynchronous device revocation only when
 * the session check passes, an antiforgery token is present and no request is already running. It
 * sets busy and clears the old error before launching the request in the given scope. The
 * request's finally block later releases busy.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeDeviceClick (
    private val scope: CoroutineScope,
    private val targetState: MutableState<JsonObject?>,
    private val dataState: MutableState<JsonObject?>,
    private val origin: String,
    private val identity: MobileSessionScope?,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val row: JsonObject,
    private val revisionState: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // The target is cleared even when the guard below returns early.
        targetState.value = null
        val token = dataState.value?.let { data -> sText(data, "antiforgeryToken") }.orEmpty()
        // Missing data or a missing token field yields an empty string, which fails the blank
        // check.
        if (!isCurrent(origin, identity) || token.isBlank() || busyState.value) return
        busyState.value = true
        errorState.value = null
        scope.launch {
            RevokeDeviceRequest(token, row, origin, identity, revisionState, errorState, busyState).run()
        }
    }
}
