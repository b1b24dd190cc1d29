/*
 * Shows the warehouse name text field bound to nameDelegate, with edits written back through
 * NameChangeCallback.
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
internal fun LazyItemScope.NameFieldItem(nameDelegate: MutableState<String>) {
    val name = nameDelegate.value
    // remember has no key, so the callback built on first composition keeps writing to that first
    // state.
    OutlinedTextField(
        value = name,
        onValueChange = remember { NameChangeCallback(nameDelegate) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Depo adı") },
    )
}
