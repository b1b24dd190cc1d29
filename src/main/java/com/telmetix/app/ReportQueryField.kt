/*
 * Shows a full-width single-line search field bound to a caller-owned query state; every edit
 * replaces the state's value, so readers of that state see the new text.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class ReportQueryField(private val query: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { OutlinedTextField(query.value, { query.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Ara") }, singleLine = true) }
}
