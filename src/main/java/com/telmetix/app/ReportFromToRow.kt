/*
 * Renders two side-by-side text fields that edit caller-owned start and end strings in place. The
 * caller's MutableState holds the range, so any composable reading it recomposes on each
 * keystroke.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReportFromToRow(
    private val from: MutableState<String>,
    private val to: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both fields take weight 1f, so they split the row's remaining width equally after the 8
        // dp gap.
        Row(modifier = Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each edit writes the whole new text straight into the state, with no trimming or
            // validation here.
            OutlinedTextField(from.value, { from.value = it }, modifier = Modifier.weight(1f), label = { Text("Başlangıç") })
            OutlinedTextField(to.value, { to.value = it }, modifier = Modifier.weight(1f), label = { Text("Bitiş") })
        }
    }
}
