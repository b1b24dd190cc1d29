/*
 * Draws a full-width device name text field bound to the shared name state; every edit passes
 * through ServiceTicketDeviceNameSetter, which keeps at most 200 characters.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ServiceTicketDeviceNameField(
    private val dayLocked: Boolean,
    private val deviceName: MutableState<String>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one setter instance across recompositions.
        val onValueChange = remember { ServiceTicketDeviceNameSetter(deviceName) }
        // Typing is possible only when the field is not busy and the day is not locked.
        OutlinedTextField(
            value = deviceName.value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value && !dayLocked,
            label = { Text("Cihaz adı") },
        )
    }
}
