/*
 * Removes one pending service work entry from the secure outbox when invoked, notifying the caller
 * on success and setting a failure message otherwise.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceWork
import com.telmetix.app.data.ServiceWorkOutbox

internal class ServicePendingWorkDiscardAction(
    private val onChanged: () -> Unit,
    private val context: Context,
    private val entry: PendingServiceWork,
    private val message: MutableState<String?>,
    private val discard: MutableState<PendingServiceWork?>,
) : () -> Unit {
    override fun invoke() {
        try {
            requireServiceChanges()
            ServiceWorkOutbox.secure(context).remove(entry)
            onChanged()
        } catch (exception: Exception) {
            message.value = "Kayıt kaldırılamadı."
        }
        // Runs after both success and failure, so the discard selection is cleared either way.
        discard.value = null
    }
}
