/*
 * Shows a full-width outlined text field bound to the shared note state, capped at 2000 characters
 * and locked while busy or when work is pending.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class NoteFieldContent(
    private val busy: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val hasPendingWork: Boolean,
    private val requiresNote: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        OutlinedTextField(
            note.value,
            { value ->
                if (!busy.value) note.value = value.take(2000)
            },
            Modifier.fillMaxWidth(),
            enabled = !busy.value && !hasPendingWork,
            label = {
                Text(requiredLabel("İşlem açıklaması", requiresNote))
            },
        )
    }

}
