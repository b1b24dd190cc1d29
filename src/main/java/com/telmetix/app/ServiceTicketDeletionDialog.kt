/*
 * Moves a service ticket to the deleted list, or restores it when restore is true, after the user
 * enters a required reason. The request carries the ticket version, the reason and an operation
 * ID, and goes through ApiProvider.tickets. On success the dialog calls finished. While a request
 * runs, busy disables the field, both buttons and dismissal, and any failure is shown as inline
 * error text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
fun ServiceTicketDeletionDialog(
    ticket: Long,
    version: String,
    restore: Boolean,
    close: () -> Unit,
    finished: () -> Unit,
) {
    val scope = ApiProvider.currentScope
    val baseURL = ApiProvider.baseURL
    val coroutineScope = rememberCoroutineScope()
    // Reason and operation ID are reset when ticket, version, scope or baseURL change, so a
    // different target starts blank with a fresh ID.
    var reason by remember(ticket, version, scope, baseURL) { mutableStateOf("") }
    // The ID stays fixed while the reason is unchanged, so pressing confirm again after a failure
    // resends the same ID; editing the reason replaces it.
    var operationID by remember(ticket, version, scope, baseURL) { mutableStateOf(UUID.randomUUID().toString()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val title = if (restore) "Fişi geri al" else "Silinenlere taşı"
    // busy is read when dismiss runs, so outside taps and back presses do nothing during a
    // request.
    val dismiss = remember(close) {
        { if (!busy) close() }
    }

    AppAlertDialog(
        onDismissRequest = dismiss,
        title = { Text(title) },
        text = {
            Column {
                Text("Fişin işlem geçmişi korunur.")
                OutlinedTextField(
                    value = reason,
                    onValueChange = {
                        reason = it
                        operationID = UUID.randomUUID().toString()
                    },
                    enabled = !busy,
                    label = { Text("Neden") },
                )
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            KobiTextButton(
                enabled = !busy && reason.isNotBlank(),
                onClick = {
                    coroutineScope.launch {
                        busy = true
                        error = null
                        // Any exception from the API call, and any thrown by finished, ends up in
                        // onFailure.
                        runCatching {
                            val payload = ServiceTicketDeletionRequest(version, reason, operationID)
                            if (restore) {
                                ApiProvider.tickets.restoreServiceTicket(ticket, payload, scope, baseURL)
                            } else {
                                ApiProvider.tickets.deleteServiceTicket(ticket, payload, scope, baseURL)
                            }
                            finished()
                        }.onFailure {
                            error = errorMessage(it)
                            // After an HTTP 409 the next attempt carries a new ID, while other
                            // failures keep the old one.
                            if (it is ApiError && it.statusCode == 409) {
                                operationID = UUID.randomUUID().toString()
                            }
                        }
                        // Runs after both success and failure, so the controls are enabled again.
                        busy = false
                    }
                },
            ) { Text(title) }
        },
        dismissButton = {
            KobiTextButton(enabled = !busy, onClick = close) { Text("Vazgeç") }
        },
    )
}
