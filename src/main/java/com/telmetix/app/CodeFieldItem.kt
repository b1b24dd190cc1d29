/*
 * Shows the warehouse code field, editable only when id is null; CodeChangeCallback also drops
 * input once an id exists.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.CodeFieldItem(
    id: Long?,
    codeDelegate: MutableState<String>,
) {
    // The callback is remembered per id, so it is rebuilt only when id changes.
    OutlinedTextField(
        value = codeDelegate.value,
        onValueChange = remember(id) { CodeChangeCallback(id, codeDelegate) },
        modifier = Modifier.fillMaxWidth(),
        enabled = id == null,
        label = { Text("Depo kodu") },
    )
}
