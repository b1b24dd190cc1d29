/*
 * Sends one pending work entry through the device outbox on a coroutine, keeping busy set for the
 * whole attempt. A send failure is recorded on the entry with its message and an automatic-retry
 * flag, and no message is shown. Only a failure to open the outbox, a cancellation, or a failure
 * while recording shows the user message. Busy is cleared and onChanged runs whichever way the
 * attempt ends.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceWork
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ServicePendingWorkSubmit(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val entry: PendingServiceWork,
    private val onChanged: () -> Unit,
    private val message: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the flag is already on before the coroutine starts.
        busy.value = true
        scope.launch {
            try {
                val outbox = ServiceWorkOutbox.secure(context)
                try {
                    ServiceWorkOutbox.send(outbox, entry)
                } catch (error: Exception) {
                    // Cancellation is not recorded as a failure; it falls through to the generic message below.
                    if (error is CancellationException) throw error
                    outbox.failure(
                        entry,
                        ServiceWorkOutbox.failureMessage(error),
                        ServiceWorkOutbox.mayRetryAutomatically(error)
                    )
                }
            } catch (_: Exception) {
                message.value = "Kayıt gönderilemedi. Cihazdaki kayıt korunuyor."
            } finally {
                busy.value = false
                onChanged()
            }
        }
    }
}
