/*
 * Renders a full-width button that checks the status change and then submits it, sharing note,
 * busy and validation-counter state with the reopen note field. A click either raises the
 * validation counter and stops, or sends the change in a coroutine. Success clears the inputs and
 * bumps refresh; failure stores a user message in error.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveStatusButtonItem(
    private val hasPendingWork: Boolean,
    private val invalidStatus: Boolean,
    private val requiresNote: Boolean,
    private val operation: String,
    private val scope: CoroutineScope,
    private val note: MutableState<String>,
    private val statusValidation: MutableState<Int>,
    private val busy: MutableState<Boolean>,
    private val detail: MutableState<JsonObject?>,
    private val target: MutableState<Int>,
    private val id: Long,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        KobiButton(
            {
                // Because && binds tighter than ||, an invalid status blocks on its own, while a
                // blank note blocks only when requiresNote is true; each blocked click raises the
                // counter (1, 2, 3…), so the note field sees a new value every time.
                if (invalidStatus || requiresNote && note.value.isBlank()) {
                    statusValidation.value = statusValidation.value + 1
                    return@KobiButton
                }
                // Resetting to 0 hides the note field's error once a submit goes ahead.
                statusValidation.value = 0
                busy.value = true
                val body = mapOf(
                    "rowVersion" to detail.value?.let { it.text("rowVersion") },
                    "operationId" to operation,
                    "note" to note.value.trim(),
                    "status" to target.value,
                )
                scope.launch {
                    runCatching {
                        // If this check throws, runCatching skips the API call and the failure
                        // branch sets the error.
                        requireServiceChanges()
                        ApiProvider.api.serviceTicketStatus(id, body)
                    }
                        .onSuccess {
                            // Inputs are cleared only on success, so a failed attempt keeps the
                            // note and target status.
                            note.value = ""
                            target.value = 0
                            refresh.value += 1
                        }
                        .onFailure {
                            error.value = it.userMessage("Durum güncellenemedi. Aynı işlemle tekrar deneyebilirsiniz.")
                        }
                    // Runs after either outcome, so the button is enabled again.
                    busy.value = false
                }
            },
            enabled = !busy.value && !hasPendingWork,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (busy.value) "Kaydediliyor…" else "Durumu kaydet")
        }
    }
}
