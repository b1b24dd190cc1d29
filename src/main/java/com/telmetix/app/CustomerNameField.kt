/*
 * Draws a full-width outlined text field bound to the shared name state. Each edit goes through a
 * remembered handler that truncates it to 200 characters.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Customer name input for customer creation. */
internal class CustomerNameField(private val dayLocked: Boolean, private val customerName: MutableState<String>, private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The field is disabled while busy or on a locked day, so no edit can reach the handler
        // then.
        OutlinedTextField(
            value = customerName.value,
            onValueChange = remember { CustomerNameChangeHandler(customerName) },
            label = { Text("Müşteri adı") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value && !dayLocked
        )
    }
}
