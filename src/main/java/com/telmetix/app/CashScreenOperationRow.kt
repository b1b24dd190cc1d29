/*
 * Builds a lazy-list item holding two equal-width outlined buttons side by side, separated by an 8
 * dp gap. Tapping one writes a fixed code string into the shared operation state, so whichever was
 * tapped last wins.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton

// Row with the two transfer direction buttons; each one sets the selected operation.
internal fun CashScreenOperationRow(operation: MutableState<String>): @Composable LazyItemScope.() -> Unit =
    {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Equal 1f weights on both buttons split the row width evenly between them.
            KobiOutlinedButton(onClick = { operation.value = "giden" }, modifier = Modifier.weight(1f)) { Text("İşletme → Kişisel") }
            KobiOutlinedButton(onClick = { operation.value = "gelen" }, modifier = Modifier.weight(1f
            )) { Text("Kişisel → İşletme") }
        }
    }
