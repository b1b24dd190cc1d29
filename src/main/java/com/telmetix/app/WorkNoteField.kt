/*
 * Shows the work-note text box bound to the shared note state, with every edit passing through the
 * length-capping handler.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun WorkNoteField(
    workNote: MutableState<String>,
    hasPendingWork: Boolean,
    busy: MutableState<Boolean>,
) {
    // Remembered per state object, so the same handler is reused across recompositions.
    val onValueChange = remember(workNote) { WorkNoteChangeHandler(workNote = workNote) }
    // Input is locked while a save is running or while work is still pending.
    OutlinedTextField(
        value = workNote.value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value && !hasPendingWork,
        label = { Text("Yapılan iş") },
    )
}
