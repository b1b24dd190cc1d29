/*
 * Renders a single text field lazy list item bound to shared reason text, disabled whenever the
 * shared busy flag is true.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CashierReturnReasonItem(
    private val reasonState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.CashierReturnReasonItem() {
        OutlinedTextField(
            value = reasonState.value,
            onValueChange = { reasonState.value = it.take(500) },
            label = { Text("İade nedeni (opsiyonel)") },
            enabled = !busyState.value,
        )
    }
}
