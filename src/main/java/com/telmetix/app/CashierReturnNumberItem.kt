/*
 * Renders a single text field lazy list item bound to shared number text, disabled whenever the
 * shared busy flag is true.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CashierReturnNumberItem(
    private val numberState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.CashierReturnNumberItem() {
        OutlinedTextField(
            value = numberState.value,
            onValueChange = { numberState.value = it.take(50) },
            label = { Text("Perakende fiş no (opsiyonel)") },
            enabled = !busyState.value,
        )
    }
}
