/*
 * Polls server resources every 15 seconds while the session named by scope and origin stays
 * current. It writes each result or a user-facing error into shared Compose states.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private class ServerResourcesPoller(
    private val scope: MobileSessionScope,
    private val origin: String,
    private val server: MutableState<JsonObject?>,
    private val serverError: MutableState<String?>
) {
    suspend operator fun invoke() {
        while (isCurrentSession(scope, origin)) {
            try {
                val value = ApiProvider.api.serverResources()
                // The session is checked again after the suspending call, so a reply that arrives
                // after a session change does not overwrite state.
                if (isCurrentSession(scope, origin)) {
                    server.value = value
                    serverError.value = null
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // On failure the last server value is kept and only the error is set.
                if (isCurrentSession(scope, origin)) serverError.value = exception.userMessage("Sunucu ölçümleri alınamadı.")
            }
            delay(15_000)
        }
    }
}
