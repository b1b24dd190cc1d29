/*
 * Sends a password-reset request for the trimmed identifier on a coroutine. On success it sets
 * sent, and on failure it stores a user-facing message. Busy is raised and error cleared before
 * launch, and finally clears busy on every outcome.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginPasswordRecoverySendAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val identifier: MutableState<String>,
    private val sent: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        busy.value = true
        error.value = null
        scope.launch {
            try {
                ApiProvider.api.requestPasswordReset(
                    mapOf("email" to identifier.value.trim())
                )
                sent.value = true
            } catch (exception: Exception) {
                // Cancellation propagates instead of being shown as an error.
                if (exception is CancellationException) throw exception
                error.value = exception.userMessage("Şifre yenileme bağlantısı gönderilemedi.")
            } finally {
                busy.value = false
            }
        }
    }
}
