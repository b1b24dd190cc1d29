/*
 * Shows the required multi-line description input, editable only while the day is unlocked and
 * nothing is busy.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun DescriptionFieldContent(
    dayLocked: Boolean,
    description: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Input is cut at 2000 characters, so a pasted 2500-character text keeps only its first 2000.
    OutlinedTextField(
        value = description.value,
        onValueChange = { value -> description.value = value.take(2000) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !dayLocked && !busy.value,
        label = { Text("Açıklama *") },
        minLines = 3,
    )
}
