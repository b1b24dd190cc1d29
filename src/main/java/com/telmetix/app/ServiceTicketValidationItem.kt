/*
 * Renders the multi-line reopen reason field, which works with the save button through shared
 * note, busy and validation-counter state. Its error appears only after a blocked save while a
 * note is required and still blank. The field is disabled while busy or while pending work exists.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServiceTicketValidationItem(
    private val requiresNote: Boolean,
    private val statusValidation: MutableState<Int>,
    private val note: MutableState<String>,
    private val invalidStatus: Boolean,
    private val busy: MutableState<Boolean>,
    private val hasPendingWork: Boolean,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A counter of 0 means no save has been blocked since the last submit, so the message
        // stays hidden until the button raises it.
        val validationMessage = statusValidation.value
            .takeIf { it > 0 && requiresNote && note.value.isBlank() }
            ?.let { "Yeniden açma gerekçesini girin." }
        MobileFormField(
            error = validationMessage,
            scrollRequest = statusValidation.value.takeIf {
                validationMessage != null && !invalidStatus
            },
        ) {
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                label = { Text("Yeniden açma gerekçesi") },
                supportingText = { Text("Yalnızca operasyonlar tamamlandıktan sonra tamamlanmış servis yeniden açılır.") },
                singleLine = false,
                minLines = 3,
                enabled = !busy.value && !hasPendingWork,
            )
        }
    }
}
