/*
 * Shows a text button labelled "Kapat" that runs the given close callback when tapped.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
private fun CloseAction(close: () -> Unit) {
    TextButton(onClick = close) { Text("Kapat") }
}
