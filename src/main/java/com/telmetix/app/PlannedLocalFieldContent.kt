/*
 * Shows an optional free-text planned date/time field; the placeholder only hints at a format, and
 * this code does no parsing.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun PlannedLocalFieldContent(
    dayLocked: Boolean,
    plannedLocal: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Values are cut to 16 characters, so a 20-character entry keeps its first 16; the field is
    // disabled when the day is locked or busy is set.
    OutlinedTextField(
        value = plannedLocal.value,
        onValueChange = { value -> plannedLocal.value = value.take(16) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !dayLocked && !busy.value,
        label = { Text("Planlanan tarih/saat (opsiyonel)") },
        placeholder = { Text("Örn: bugün 14:00") },
    )
}
