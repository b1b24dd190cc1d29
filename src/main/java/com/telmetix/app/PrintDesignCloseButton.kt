/*
 * Renders a text button that calls the given close action; it reads busy on each composition and
 * is disabled while busy holds true.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PrintDesignCloseButton(
    private val close: () -> Unit,
    private val busy: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = close, enabled = !busy.value) { Text("Kapat") }
    }
}
