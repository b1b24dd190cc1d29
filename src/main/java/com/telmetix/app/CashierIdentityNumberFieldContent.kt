/*
 * Renders the identity-number text field alone so it can sit inside a MobileFormField wrapper. It
 * reads and writes the shared identityNumber state, is disabled while busy is true, and asks for a
 * numeric soft keyboard.
 */
package com.telmetix.app

import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

internal class CashierIdentityNumberFieldContent(
    private val identityNumber: MutableState<String>,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val identityNumberChange = remember { CashierIdentityNumberChangeHandler(this.identityNumber) }
        // The numeric keyboard type only changes the soft keyboard shown. The handler still
        // accepts any characters and caps only the length.
        OutlinedTextField(
            value = this.identityNumber.value,
            onValueChange = identityNumberChange as Function1<String, Unit>,
            modifier = Modifier.fillMaxWidth(),
            enabled = !this.busy.value,
            label = { Text("T.C. kimlik no") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
    }
}
