/*
 * Wraps a back callback as composable content: a text button labeled "Geri" that calls the
 * callback when clicked.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class BackButtonContent(private val back: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = back) { Text("Geri") }
    }
}
